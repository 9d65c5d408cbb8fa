package elrevo.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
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

		for( final String expected : new String[] { "d", "b", "a", "c" } )
			assertEquals( expected, queue.take( 0, TimeUnit.SECONDS ) );

		final long start = System.nanoTime();

		assertNull( queue.take( 50, TimeUnit.MILLISECONDS ) );
		assertEquals( true, System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos( 50 ) );
	}
}
