/*
 * Keeps a lock-guarded list where the most recently given items come out first. give wraps each
 * element in a QueueItem stamped from a shared counter, replaces any equal entry and re-sorts by
 * descending stamp. take removes the head, waiting up to a timeout.
 */
package elrevo.queue;

import elrevo.logging.Logger;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class OrderedQueue<T> {

	static final Logger LOG = Logger.get();

	/**
	 * Read and bumped by each new QueueItem; only give creates items, and it does so while holding
	 * the lock.
	 */
	private long sequence;

	private final Lock lock = new ReentrantLock();

	private final Condition notEmpty = this.lock.newCondition();

	// orders the items by descending sequence number
	final Comparator<QueueItem> comparator = new Comparator<OrderedQueue<T>.QueueItem>() {

		@Override
		public int compare(QueueItem o1, QueueItem o2) {
			return (int) (-o1.sequenceNumber + o2.sequenceNumber);
		}
	};

	final List<QueueItem> items = new LinkedList<>();

	public void clear() {
		this.lock.lock();

		try {
			this.items.clear();
			this.notEmpty.signal();
		} finally {
			this.lock.unlock();
		}
	}

	public void give(Collection<T> items) {
		int size = items.size();

		if (size == 0) {
			return;
		}

		this.lock.lock();

		try {
			Object[] elements = items.toArray();

			// walk backwards, so the first element of the collection gets the highest sequence number
			while (--size >= 0) {
				Object element = elements[size];

				LOG.debug("ADD %s", element);

				final QueueItem qi = new QueueItem((T) element);

				// Equality compares only the wrapped item, so a re-given element loses its old
				// entry and moves forward with a fresh, higher stamp.
				this.items.remove(qi);
				this.items.add(qi);
			}

			Collections.sort(this.items, this.comparator);

			this.notEmpty.signalAll();
		} finally {
			this.lock.unlock();
		}
	}

	public T take(long time, TimeUnit unit) throws InterruptedException {
		this.lock.lock();

		try {
			long nanos = unit.toNanos(time);

			while (this.items.isEmpty() && nanos > 0) {
				// awaitNanos returns the time left, so a wakeup that finds the list still empty
				// waits only for the remainder; a zero or negative timeout never waits.
				nanos = this.notEmpty.awaitNanos(nanos);
			}

			// Null means the wait ended with nothing queued.
			return this.items.isEmpty() ? null : this.items.remove(0).item;
		} finally {
			this.lock.unlock();
		}
	}

	final class QueueItem {
		final T item;
		final long sequenceNumber;

		QueueItem(T item) {
			this.item = item;
			this.sequenceNumber = OrderedQueue.this.sequence++;
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}
			if (obj == null || getClass() != obj.getClass()) {
				return false;
			}
			QueueItem other = (QueueItem) obj;
			return this.item.equals(other.item);
		}

		@Override
		public int hashCode() {
			return this.item.hashCode() + 31;
		}

		@Override
		public String toString() {
			return this.item.toString();
		}
	}
}
