/*
 * Checks OrderedQueue's order and blocking: give adds a batch of elements, and take returns one
 * element or waits up to its timeout, then gives null. The first test shows that a later batch is
 * served first and that an element given again is not served twice. The second shows that one
 * batch wakes every consumer blocked in take, each getting a different element.
 */
package elrevo.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderedQueueTest
{
	@Test
	public void newestBatchFirstAndEmptyTimesOut() throws InterruptedException
	{
		final OrderedQueue<String> queue = new OrderedQueue<String>();

		queue.give( Arrays.asList( "a", "b", "c" ) );
		queue.give( Arrays.asList( "d", "b" ) );

		// The second batch, d and b, comes first in its own order; b is not returned again,
		// leaving a then c from the first batch. A zero timeout still returns elements already
		// present.
		for( final String expected : new String[] { "d", "b", "a", "c" } )
			assertEquals( expected, queue.take( 0, TimeUnit.SECONDS ) );

		final long start = System.nanoTime();

		// With nothing queued, take is expected to wait the whole 50 ms before giving null, and
		// the elapsed time is checked against that.
		assertNull( queue.take( 50, TimeUnit.MILLISECONDS ) );
		assertEquals( true, System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos( 50 ) );
	}

	@Test
	public void oneBatchWakesEveryWaitingConsumer() throws InterruptedException
	{
		final OrderedQueue<String> queue = new OrderedQueue<String>();
		final String[] taken = new String[3];
		final Thread[] consumers = new Thread[3];

		for( int i = 0; i < 3; i++ ) {
			final int n = i;

			// the take time ends a consumer that is never woken
			consumers[i] = new Thread( () -> {
				try {
					taken[n] = queue.take( 10, TimeUnit.SECONDS );
				} catch( final InterruptedException e ) {
				}
			} );
			// Daemon threads cannot keep the JVM running if a consumer is left waiting.
			consumers[i].setDaemon( true );
			consumers[i].start();
		}
		// Waits until each consumer is parked in its timed take, or has died, so the batch is only
		// given once all three are blocked.
		for( final Thread t : consumers )
			while( t.getState() != Thread.State.TIMED_WAITING && t.isAlive() )
				Thread.sleep( 5 );

		// One give of three elements must reach all three waiters; since the set must equal {a, b,
		// c}, each thread took a different element. join limits the wait to a second per thread.
		queue.give( Arrays.asList( "a", "b", "c" ) );
		for( final Thread t : consumers )
			t.join( 1000 );

		assertEquals( new HashSet<>( Arrays.asList( "a", "b", "c" ) ), new HashSet<>( Arrays.asList( taken ) ) );
	}
}
