/*
 * Base for schema objects that carries the shared MetaRegistry; the copying constructor reuses
 * another holder's registry.
 */
package elrevo.android.data;

abstract class SchemaHolder {

    final MetaRegistry registry;

    SchemaHolder(SchemaHolder base) {
        this.registry = base.registry;
    }

    SchemaHolder(MetaRegistry registry) {
        this.registry = registry;
    }

}
