/*
 * Produces the SQL that creates one entity or join table, through the start, per-column and end
 * hooks of Statement. The text is the CREATE TABLE head, one definition per column, then a
 * composite primary key and foreign key constraints inside the parentheses. After the closing
 * parenthesis come separate CREATE INDEX statements and, for the owning side of each many-to-many
 * relation, the statement for its join table built by a nested builder. Keywords that differ by
 * database come from the dialect.
 */
package elrevo.android.data;

final class CreateTableBuilder<T>
    extends Statement
{

    private final EntityMeta<T> entity;

    CreateTableBuilder(final SqlDialect dialect, final EntityTable<T> table)
    {
        super(dialect, table);

        this.entity = table.entity;
    }

    @Override
    AppendResult appendFirst(final StringBuilder sb, final ColumnMeta c, final int no)
    {
        // Every column but the first is preceded by a comma, so no trailing comma is left before
        // the constraints.
        if( no > 0 ){
            sb.append(",");
        }

        sb.append(c.name);
        sb.append(" ");
        sb.append(dialect.typeName(c));

        // Inline PRIMARY KEY, and the identity option with it, only for a single-column key.
        // Composite keys get a table constraint in appendEnd.
        if( c.primaryKey && table.primaryKey.size() == 1 ){
            sb.append(" PRIMARY KEY");

            if( c.generated ){
                sb.append(" ");
                sb.append(dialect.keyword(SqlDialect.ColumnOption.IDENTITY));
            }
        }

        // A primary key column is already non-nullable in ColumnMeta, so it also gets NOT NULL.
        if( !c.nullable ){
            sb.append(" NOT NULL");
        }

        return AppendResult.ADDED;
    }

    @Override
    boolean appendStart(final StringBuilder sb)
    {
        sb.append("CREATE TABLE ");
        sb.append(dialect.keyword(SqlDialect.ColumnOption.IF_NOT_EXISTS));
        sb.append(" ");
        sb.append(table.name);
        sb.append("(");

        return true;
    }

    @Override
    void appendEnd(final StringBuilder sb)
    {
        if( table.primaryKey.size() > 1 ){
            sb.append(",CONSTRAINT PK_");
            sb.append(table.primaryKey.name);

            sb.append(" PRIMARY KEY(");
            Util.join(',', sb, table.primaryKey.getColumnNames());
            sb.append(")");
        }

        // Constraints must be appended before the closing parenthesis, since they belong to the
        // table definition.
        for( final ForeignKey fkey : table.references ){
            appendForeignKey(sb, fkey);
        }

        sb.append(");");

        // Indexes come after the closing ");" because each one is its own statement.
        for( final IndexMeta index : table.constraints ){
            appendIndex(sb, index);
        }

        if( entity != null ){
            for( int i = 0; i < entity.references.length; i++ ){
                final Relation rel = entity.references[i];

                // owning side of a many-to-many relation gets its own join table
                if( rel.mappedBy == null && rel instanceof Relation.ManyToManyRelation ){
                    // The join table gets its own builder with the same dialect, and its text is
                    // appended after this table's statement.
                    final EntityTable<?> joinTable = new EntityTable(table.registry, (Relation.ManyToManyRelation) rel);
                    final CreateTableBuilder<?> cs = new CreateTableBuilder(this.dialect, joinTable);

                    sb.append(cs.getSQL());
                    sb.append(";");
                }
            }
        }
    }

    private void appendIndex(final StringBuilder sb, final IndexMeta index)
    {
        sb.append("CREATE ");
        sb.append(dialect.keyword(SqlDialect.ColumnOption.UNIQUE_INDEX));
        sb.append(" INDEX ");
        sb.append(dialect.keyword(SqlDialect.ColumnOption.IF_NOT_EXISTS));
        sb.append(" IX_");
        sb.append(index.name);
        sb.append(" ON ");
        sb.append(table.name);
        sb.append("(");
        sb.append(Util.join(',', index.getColumnNames()));
        sb.append(")");
        sb.append(";");
    }

    private void appendForeignKey(final StringBuilder sb, final ForeignKey fkey)
    {
        // Starts with a comma because it follows the column definitions inside the same
        // parentheses; e.g. ",CONSTRAINT FK_X FOREIGN KEY(A_ID) REFERENCES A(ID)".
        sb.append(",CONSTRAINT FK_");
        sb.append(fkey.name);

        sb.append(" FOREIGN KEY(");
        sb.append(Util.join(',', fkey.getColumnNames()));
        sb.append(") REFERENCES ");
        sb.append(fkey.joinTarget.table.name);
        sb.append("(");
        sb.append(Util.join(',', fkey.joinTarget.getColumnNames()));
        sb.append(")");
    }
}
