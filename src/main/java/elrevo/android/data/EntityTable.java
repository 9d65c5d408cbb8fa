/*
 * Builds the schema description of one table. That is either an entity's own table, read from its
 * persistent fields, JPA annotations and relations, or the join table of a many-to-many relation.
 * Both constructors fill the same final fields. Only insertable columns go into columns, which is
 * what fieldColumn and columnNamed search, while primary-key, generated and unique columns are
 * collected separately. Foreign keys look up target tables through the registry and copy columns
 * from the target's primary key or from its named insertable columns.
 */
package elrevo.android.data;

import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * For each entity there's a table used to store its records.
 * 
 * <p>
 * This class collects the table's columns, primary key, foreign key
 * references and unique constraints from the entity's meta, or builds the
 * join table of a many-to-many relation.
 * 
 * @param <T>
 *            the type of the entity represented by the table
 */
class EntityTable<T> extends SchemaHolder {

    /**
     * Null for join tables built from a many-to-many relation.
     */
    final EntityMeta<T> entity;
    final String name;
    final boolean virtual;
    final ColumnMap columns;
    /**
     * Shares the table's name and holds key columns whether or not they are insertable.
     */
    final IndexMeta primaryKey;
    final ColumnMap generatedColumns;
    /**
     * Sorted and unmodifiable; the TreeSet drops any key that compares equal to one already added.
     */
    final Collection<ForeignKey> references;
    final Collection<IndexMeta> constraints;

    @Override
    public String toString() {
        return this.name;
    }

    EntityTable(EntityMeta<T> entity) {
        super(entity);

        this.entity = entity;

        // Name priority: the @Table name, then the @Entity name, each trimmed and used only when
        // non-blank, then the class's simple name as it stands.
        final Entity ec = entity.entityClass.getAnnotation(Entity.class);
        final Table tc = entity.entityClass.getAnnotation(Table.class);
        String tablename = null;

        if (ec != null) {
            if (tc != null) {
                tablename = Util.trimToNull(tc.name());
            }

            if (tablename == null) {
                tablename = Util.trimToNull(ec.name());
            }

            if (tablename == null) {
                tablename = entity.entityClass.getSimpleName();
            }

            this.virtual = false;
            this.name = tablename;
        } else {
            // Without @Entity the name comes from the simple name in column form with an @ suffix;
            // for example OrderItem becomes ORDER_ITEM@.
            this.virtual = true;
            this.name = Util.toColumnName(entity.entityClass.getSimpleName()) + "@";
        }

        this.columns = new ColumnMap(this);
        this.primaryKey = new IndexMeta(this, this.name);
        this.generatedColumns = new ColumnMap(this);

        final Collection<IndexMeta> constraints = new TreeSet<>();

        for (final PersistentField pf : entity.columns) {
            final ColumnMeta cm = new ColumnMeta(this, pf);

            // A column left out of columns can still become a key, generated or unique column
            // below, but fieldColumn and columnNamed will not find it.
            if (cm.insertable) {
                this.columns.put(cm);
            }

            if (cm.primaryKey) {
                this.primaryKey.put(cm);
            }

            if (cm.generated) {
                this.generatedColumns.put(cm);
            }

            if (cm.unique) {
                // Each unique field gets its own one-column index named table_column.
                final IndexMeta index = new IndexMeta(this, String.format("%s_%s", this.name, cm.name));

                index.put(cm);

                constraints.add(index);
            }
        }

        final Collection<ForeignKey> refs = new TreeSet<>();

        for (final Relation rel : entity.references) {
            // Only the owning side adds foreign key columns. Relations with mappedBy and all
            // many-to-many relations, which get their own join table, are skipped here.
            if (rel.mappedBy != null) {
                continue;
            }

            if (rel instanceof Relation.ManyToManyRelation) {
                continue;
            }

            final EntityTable target = entity.registry.tableOf(rel.targetClass);
            // For example, table Order with field customer gives Order_CUSTOMER.
            final String fk_name = this.name + "_" + Util.toColumnName(rel.fieldName);
            final ForeignKey fk = new ForeignKey(this, target, fk_name);

            // Without join columns the foreign key gets one local column per target key column,
            // each built from that key column.
            if (rel.joinColumns == null) {
                for (final ColumnMeta tcm : target.primaryKey.getColumns()) {
                    final ColumnMeta cm = new ColumnMeta(this, rel, null, tcm);

                    if (cm.insertable) {
                        this.columns.put(cm);
                    }

                    fk.put(cm);
                }
            } else {
                for (final JoinColumn jc : rel.joinColumns) {
                    // An empty referencedColumnName names the target's key column. columnNamed
                    // throws IllegalArgumentException when the target has no such insertable column.
                    final ColumnMeta tcm = jc.referencedColumnName().length() == 0 ? target.primaryKey.getColumns()[0]
                            : target.columnNamed(jc.referencedColumnName());
                    final ColumnMeta cm = new ColumnMeta(this, rel, jc, tcm);

                    if (cm.insertable) {
                        this.columns.put(cm);
                    }

                    fk.put(cm);
                }
            }

            refs.add(fk);
        }

        // The @Table constraints below resolve names against the columns collected so far, which
        // include the foreign key columns just added.
        this.references = Collections.unmodifiableCollection(refs);

        if (tc != null) {
            for (final UniqueConstraint uc : tc.uniqueConstraints()) {
                addUniqueIndex(constraints, uc);
            }
        }

        this.constraints = Collections.unmodifiableCollection(constraints);
    }

    /**
     * Resolves each named column with columnNamed, which throws IllegalArgumentException for an
     * unknown or non-insertable name. It then names the index after the table, followed by the
     * column names joined with underscores.
     */
    void addUniqueIndex(Collection<IndexMeta> constraints, UniqueConstraint uc) {
        final ColumnMap cols = new ColumnMap(this);

        for (final String cn : uc.columnNames()) {
            cols.put(columnNamed(cn));
        }

        String indexName = Util.join('_', cols.getColumnNames());

        indexName = String.format("%s_%s", this.name, indexName);

        final IndexMeta index = new IndexMeta(this, indexName);

        for (final ColumnMeta col : cols.getColumns()) {
            index.put(col);
        }

        constraints.add(index);
    }

    /**
     * Looks up a column by Java field name among insertable columns only; BoundValue uses this to
     * resolve fields.
     */
    ColumnMeta fieldColumn(String name) {
        final ColumnMeta cm = this.columns.byField(name);

        if (cm == null) {
            throw new IllegalArgumentException(String.format("No field %s in %s", name, this.entity.entityClass));
        }

        return cm;
    }

    /**
     * Looks up a column by SQL column name among insertable columns only.
     */
    ColumnMeta columnNamed(String name) {
        final ColumnMeta cm = this.columns.byColumn(name);

        if (cm == null) {
            throw new IllegalArgumentException(String.format("No column %s in %s", name, this.name));
        }

        return cm;
    }

    /**
     * Join-table constructor: source is the class declaring the relation field, and target is the
     * relation's target class. Every column goes into columns, primaryKey and one of the two
     * foreign keys, so the key is the full pair of references to both sides.
     */
    EntityTable(MetaRegistry registry, Relation.ManyToManyRelation rel) {
        super(registry);

        this.entity = null;

        final Class annotatedClass = rel.field.getDeclaringClass();
        final EntityTable source = registry.tableOf(annotatedClass);
        final EntityTable target = registry.tableOf(rel.targetClass);

        // The default name is the field name in column form plus the target table's name; for
        // example, field tags with target table Tag gives TAGS_Tag.
        if (rel.joinTableName.length() == 0) {
            this.name = String.format("%s_%s", Util.toColumnName(rel.fieldName), target.name);
        } else {
            this.name = rel.joinTableName;
        }

        this.virtual = false;
        this.columns = new ColumnMap(this);
        this.primaryKey = new IndexMeta(this, this.name);
        this.generatedColumns = new ColumnMap(this);

        final Collection<ForeignKey> refs = new TreeSet<>();
        final ForeignKey sm = new ForeignKey(this, source, this.name + "_" + source.name);

        // inverseJoinColumns point at the source table; with none given, one column is made per
        // source key column.
        if (rel.inverseJoinColumns.length == 0) {
            for (final ColumnMeta tcm : source.primaryKey.getColumns()) {
                final ColumnMeta cm = new ColumnMeta(this, rel, null, tcm);

                this.columns.put(cm);
                this.primaryKey.put(cm);
                sm.put(cm);
            }
        } else {
            for (final JoinColumn jc : rel.inverseJoinColumns) {
                final ColumnMeta tcm = jc.referencedColumnName().length() == 0 ? source.primaryKey.getColumns()[0]
                        : source.columnNamed(jc.referencedColumnName());
                final ColumnMeta cm = new ColumnMeta(this, rel, jc, tcm);

                this.columns.put(cm);
                this.primaryKey.put(cm);
                sm.put(cm);
            }
        }

        refs.add(sm);

        final ForeignKey tm = new ForeignKey(this, target, this.name + "_" + target.name);

        // ownerJoinColumns point at the target table and likewise default to the target's key
        // columns.
        if (rel.ownerJoinColumns.length == 0) {
            for (final ColumnMeta tcm : target.primaryKey.getColumns()) {
                final ColumnMeta cm = new ColumnMeta(this, rel, null, tcm);

                this.columns.put(cm);
                this.primaryKey.put(cm);
                tm.put(cm);
            }
        } else {
            for (final JoinColumn jc : rel.ownerJoinColumns) {
                final ColumnMeta tcm = jc.referencedColumnName().length() == 0 ? target.primaryKey.getColumns()[0]
                        : target.columnNamed(jc.referencedColumnName());
                final ColumnMeta cm = new ColumnMeta(this, rel, jc, tcm);

                this.columns.put(cm);
                this.primaryKey.put(cm);
                tm.put(cm);
            }
        }

        refs.add(tm);

        this.references = Collections.unmodifiableCollection(refs);

        // Only the relation's own unique constraints apply, since the join table has no per-field
        // unique indexes.
        final Collection<IndexMeta> constraints = new TreeSet<>();

        for (final UniqueConstraint uc : rel.uniqueConstraints) {
            addUniqueIndex(constraints, uc);
        }

        this.constraints = Collections.unmodifiableCollection(constraints);
    }

}
