/*
 * Turns an annotated entity field into a relation descriptor. create checks the field against the
 * four relation annotations registered in the static block, builds the matching subclass through
 * its (EntityMeta, annotation, Field) constructor, and requires exactly one annotation. The shared
 * constructor resolves the target class, the mappedBy side and the join columns;
 * ManyToManyRelation also records its join table settings.
 */
package elrevo.android.data;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PersistenceException;
import javax.persistence.UniqueConstraint;

abstract class Relation<A extends Annotation> extends PersistentField
{
	/**
	 * Pairs a relation annotation with the subclass constructor that takes it; the constructor is
	 * looked up once and made accessible because the subclass constructors are package-private.
	 */
	static final class RelationType
	{
		final Class<? extends Annotation> annotationType;

		final Constructor<? extends Relation<Annotation>> constructor;

		@SuppressWarnings(value = { "unchecked", "rawtypes" })
		RelationType(final Class a, final Class t)
		{
			try {
				annotationType = a;

				final Constructor c = t.getDeclaredConstructor(EntityMeta.class, a, Field.class);
				c.setAccessible(true);

				constructor = c;
			} catch (final NoSuchMethodException ex) {
				// A subclass without that constructor fails while the static block runs, so
				// Relation itself cannot be initialized.
				throw new PersistenceException(ex);
			}
		}

		Relation<Annotation> newRelation(EntityMeta meta, Field field)
		{
			try {
				return constructor.newInstance(meta, field.getAnnotation(annotationType), field);
			} catch (final InstantiationException ex) {
				throw new PersistenceException(ex);
			} catch (final IllegalAccessException ex) {
				throw new PersistenceException(ex);
			} catch (final InvocationTargetException ex) {
				// The exception thrown by the subclass constructor is unwrapped, so callers see it
				// instead of the reflection wrapper.
				throw new PersistenceException(ex.getTargetException());
			}
		}
	}

	private static final List<RelationType> RELATIONS;

	static final Relation<? extends Annotation> create(EntityMeta meta, Field field)
	{
		final List<Relation<Annotation>> relations = new ArrayList<>();

		for (final RelationType rt : RELATIONS) {
			if (!field.isAnnotationPresent(rt.annotationType))
				continue;

			relations.add(rt.newRelation(meta, field));
		}

		// Example: a field with both @OneToMany and @ManyToOne yields two relations and fails; a
		// field with none of the four fails too.
		switch (relations.size()) {
		case 0:
			throw new PersistenceException(String.format("Must declare relation on %s", field));

		case 1:
			return relations.get(0);

		default:
			throw new PersistenceException(String.format("Multiple annotations on %s", field));
		}
	}

	/**
	 * Example: a List<Address> field with no targetEntity targets Address and a Customer field
	 * targets Customer; a collection field needs a type argument, since its generic type is cast
	 * to ParameterizedType.
	 */
	protected Relation(final EntityMeta meta, final Field field, final Class<?> targetEntity, final String mappedBy)
	{
		super(meta, field);

		// Without targetEntity, a collection targets its element type and any other field its own type.
		this.targetClass = targetEntity != void.class ? targetEntity
				: Collection.class.isAssignableFrom(field.getType())
						? (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0]
						: field.getType();
		// The annotation's empty default means no mappedBy.
		this.mappedBy = Util.trimToNull(mappedBy);

		// @JoinColumns takes precedence over a single @JoinColumn; with neither, joinColumns stays
		// null rather than empty.
		final JoinColumns jcs = field.getAnnotation(JoinColumns.class);
		final JoinColumn jc = field.getAnnotation(JoinColumn.class);

		this.joinColumns = jcs != null ? jcs.value() : jc != null ? new JoinColumn[] { jc } : null;
	}

	Class<?> targetClass;
	String mappedBy;
	JoinColumn[] joinColumns;

	static final class OneToOneRelation extends Relation<OneToOne>
	{
		OneToOneRelation(final EntityMeta meta, final OneToOne a, final Field field)
		{
			super(meta, field, a.targetEntity(), a.mappedBy());
		}
	}

	static final class OneToManyRelation extends Relation<OneToMany>
	{
		OneToManyRelation(final EntityMeta meta, final OneToMany a, final Field field)
		{
			super(meta, field, a.targetEntity(), a.mappedBy());
		}
	}

	static final class ManyToOneRelation extends Relation<ManyToOne>
	{
		ManyToOneRelation(final EntityMeta meta, final ManyToOne a, final Field field)
		{
			// ManyToOne has no mappedBy, so this side always counts as the owner and gives its
			// entity a dependency edge in MetaRegistry.
			super(meta, field, a.targetEntity(), null);
		}
	}

	static final class ManyToManyRelation extends Relation<ManyToMany>
	{
		JoinColumn[] ownerJoinColumns;
		JoinColumn[] inverseJoinColumns;
		String joinTableName;
		UniqueConstraint[] uniqueConstraints;

		ManyToManyRelation(final EntityMeta meta, final ManyToMany a, final Field field)
		{
			super(meta, field, a.targetEntity(), a.mappedBy());

			// Without @JoinTable the name is empty and all three arrays are empty, not null.
			final JoinTable jt = field.getAnnotation(JoinTable.class);

			// EntityTable reads inverseJoinColumns against the declaring table, so they take the
			// join table's joinColumns, and ownerJoinColumns its inverseJoinColumns.
			this.joinTableName = jt != null ? jt.name() : "";
			this.inverseJoinColumns = jt != null ? jt.joinColumns() : new JoinColumn[0];
			this.ownerJoinColumns = jt != null ? jt.inverseJoinColumns() : new JoinColumn[0];
			this.uniqueConstraints = jt != null ? jt.uniqueConstraints() : new UniqueConstraint[0];
		}
	}

	static {
		// create only recognizes annotations listed here, so a new relation kind needs its pair
		// added to this list.
		final List<RelationType> relations = new ArrayList<>();

		relations.add(new RelationType(OneToOne.class, OneToOneRelation.class));
		relations.add(new RelationType(OneToMany.class, OneToManyRelation.class));
		relations.add(new RelationType(ManyToOne.class, ManyToOneRelation.class));
		relations.add(new RelationType(ManyToMany.class, ManyToManyRelation.class));

		RELATIONS = Collections.unmodifiableList(relations);
	}
}
