/*
 * Checks each conversion of an IteratorGen against a generator over 1, 2, 3 that counts the
 * elements read and the closes. Every run is expected to yield all three elements and close once.
 * The cats and Play tests also expect that stopping early reads only what is needed and still
 * closes. JUnit creates a new instance for each test method, so the counters and the latch start
 * fresh in every test.
 */
package unblocking

import java.util.concurrent.{CountDownLatch, TimeUnit}

import akka.actor.ActorSystem
import akka.stream.scaladsl.Sink
import cats.Eval
import org.junit.Assert._
import org.junit.Test
import play.api.libs.iteratee.Iteratee

import scala.concurrent.Await
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._

class UnblockingTest {
  /**
   * Volatile so that updates made by next and close on other threads are seen when the test thread
   * reads the counters afterwards.
   */
  @volatile private var read, closes = 0
  /**
   * Counted down by the first close, so the Akka test can wait up to five seconds for the close
   * instead of checking closes at once.
   */
  private val closed = new CountDownLatch(1)

  /** Opens an iterator over 1, 2, 3 that counts the elements read and the closes. */
  private val gen: IteratorGen[Int] = () => new Iterator[Int] with java.io.Closeable {
    private val it = Iterator(1, 2, 3)
    def hasNext = it.hasNext
    def next() = { read += 1; it.next() }
    def close() = { closes += 1; closed.countDown() }
  }

  @Test def futureSeqReadsAllAndCloses(): Unit = {
    val seq = Await.result(toFutureSeq(gen), 5.seconds)
    // Await returns only after the future completes, so three reads and exactly one close must
    // already have happened.
    assertEquals((3, 1), (read, closes))
    assertEquals(Seq(1, 2, 3), seq)
  }

  @Test def akkaSource(): Unit = {
    implicit val system: ActorSystem = ActorSystem("test")
    try {
      assertEquals(Seq(1, 2, 3), Await.result(toAkkaSource(gen).runWith(Sink.seq), 5.seconds))
      assertTrue(closed.await(5, TimeUnit.SECONDS))
    } finally system.terminate()
  }

  @Test def fs2Stream(): Unit = {
    assertEquals(Vector(1, 2, 3), toFS2Stream(gen).runLog.unsafeRun())
    assertEquals(1, closes)
  }

  @Test def catsEnumeratorReadsAgainOnEachRun(): Unit = {
    val enumerator = toCatsEnumerator[Eval, Int](gen)
    assertEquals(Vector(1, 2, 3), enumerator.toVector.value)
    assertEquals(Vector(1, 2, 3), enumerator.toVector.value)
    // Running the same enumerator twice calls the generator twice, so the expected counts double
    // to 6 reads and 2 closes.
    assertEquals((6, 2), (read, closes))
  }

  @Test def catsEnumeratorStopsWhenDone(): Unit = {
    // take(1) is done after one element, so the expected (1, 1) means reading stops there and the
    // iterator is still closed.
    assertEquals(Vector(1), toCatsEnumerator[Eval, Int](gen).into(io.iteratee.Iteratee.take[Eval, Int](1)).value)
    assertEquals((1, 1), (read, closes))
  }

  @Test def playEnumerator(): Unit = {
    assertEquals(List(1, 2, 3), Await.result(toPlayEnumerator(gen).run(Iteratee.getChunks[Int]), 5.seconds))
    assertEquals(1, closes)
  }

  @Test def playEnumeratorStopsWhenDone(): Unit = {
    // head needs just the first element, so the expected counts are one read and one close.
    assertEquals(Some(1), Await.result(toPlayEnumerator(gen).run(Iteratee.head[Int]), 5.seconds))
    assertEquals((1, 1), (read, closes))
  }
}
