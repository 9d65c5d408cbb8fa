package elrevo.ref;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import elrevo.nullable.Nullable;

/**
 * A thread safe reference holder. It wraps the given reference and keeps it up to date. The referent can be checked
 * for validity and the access to it can be blocked until it becomes ready.
 *
 * This class is thread safe and the internal state is consistent - at most one thread is working at a time with the
 * referenced object.
 *
 * This class provides locking methods which can be used to block other threads, without modifying the internal state.
 *
 * @param <T> the type of the referent
 */
public final class ValidReference<T> {
	/**
	 * NULL stores the value directly; WEAK and SOFT wrap it, so the collector may clear it.
	 */
	public enum Type {
		NULL, WEAK, SOFT
	}

	/**
	 * Equivalent to calling {@link #ValidReference(Type)} with type set at {@link Type#NULL}.
	 */
	public ValidReference() {
		this(Type.NULL);
	}

	/**
	 * Set the reference of the given type and a {@link Check} which considers a value valid if it is non
	 * <code>null</code>.
	 *
	 * @param type the type of reference: strong, weak or soft.
	 */
	public ValidReference(Type type) {
		this(type, new NotNullCheck<T>(), null);
	}

	/**
	 * Set the reference of the given type, a check and the current value.
	 *
	 * @param type the type of reference: strong, weak or soft.
	 * @param check the object used to verify if the current reference is valid.
	 * @param value the current value.
	 */
	public ValidReference(Type type, Check<T> check, @Nullable T value) {
		// The lock and condition must exist before set, which signals valueSet.
		this.type = type;
		this.lock = new ReentrantLock();
		this.valueSet = this.lock.newCondition();
		this.check = check;
		set(value);
	}

	/**
	 * Volatile so getAsIs, which takes no lock, sees the latest write.
	 */
	private volatile Object value;
	private final Type type;
	private final Lock lock;
	private final Condition valueSet;
	private final Check<T> check;

	/**
	 * Return a valid reference. This method will block until the internal referent is valid based on the
	 * {@link Check} instance.
	 *
	 * @return a valid reference
	 * @throws InterruptedException if the thread got interrupted while waiting for a valid state.
	 */
	public T get() throws InterruptedException {
		this.lock.lock();

		try {
			// Loops because every set wakes all waiters, even for an invalid value; await releases
			// the lock so set can run.
			for (;;) {
				T value = getAsIs();

				if (this.check.isValid(value)) {
					return value;
				}

				this.valueSet.await();
			}
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Get the current referent. Returns the reference to the object or <code>null</code> if it is no longer valid.
	 * There is no guarantee that the returned value is the last value which can be set by other thread.
	 *
	 * <b>Note</b>: this method does not lock, shouldn't be used unless necessary.
	 *
	 * @return the value held by the current reference or <code>null</code>.
	 * @see #lock()
	 * @see #unlock()
	 */
	public T getAsIs() {
		switch (this.type) {
			case NULL:
				return (T) this.value;

			default: {
				// A WEAK or SOFT referent can be cleared after being set, so it reads as null and
				// get blocks until the next set.
				Reference<T> ref = (Reference<T>) this.value;

				return ref != null ? ref.get() : null;
			}
		}
	}

	/**
	 * Just locks the internal lock. This method is a companion to {@link #unlock()}. You can use it to delay the
	 * current thread while another thread is updating the internal value.
	 */
	public void lock() {
		// Same lock as get and set, so other threads' calls wait while it is held; reentrant, so
		// the holder can still call them.
		this.lock.lock();
	}

	/**
	 * Set the current value, override the previous value.
	 *
	 * @param value the new value
	 */
	public void set(@Nullable T value) {
		this.lock.lock();

		try {
			setValue(value);
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Just unlock the internal lock. This method is a companion to {@link #lock()}. You can use it to resume threads
	 * currently waiting to obtain the lock.
	 */
	public void unlock() {
		this.lock.unlock();
	}

	private void setValue(@Nullable T value) {
		try {
			switch (this.type) {
				case NULL:
					this.value = value;
					break;
				case WEAK:
					this.value = new WeakReference<>(value);
					break;
				case SOFT:
					this.value = new SoftReference<>(value);
					break;
			}
		} finally {
			// Wakes every waiting get so each re-checks the new value.
			this.valueSet.signalAll();
		}
	}

	/**
	 * Interface implemented by objects which check a value for validity.
	 *
	 * @param <T> the type of the object to check
	 */
	public interface Check<T> {
		/**
		 * Check the value for validity.
		 *
		 * @param value the value to check
		 * @return <code>true</code> iff the given value is considered as valid.
		 */
		boolean isValid(T value);
	}

	static class NotNullCheck<T>
		implements Check<T>
	{

		@Override
		public boolean isValid(@Nullable T value) {
			// With this check get blocks while the value is null.
			return value != null;
		}

	}
}
