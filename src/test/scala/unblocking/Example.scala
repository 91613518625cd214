/*
 * Reads the lines of the file named by the first argument through each of the five conversions and
 * prints what each one returns. The future-based results are waited on for up to ten seconds each.
 * Every call of the generator opens the file anew.
 */
package unblocking

import akka.actor.ActorSystem
import akka.stream.scaladsl.Sink
import cats.Eval
import play.api.libs.iteratee.Iteratee

import scala.concurrent.Await
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._
import scala.io.Source

/** Prints what each conversion returns for the lines of the file named by the one argument. */
object Example {

  /** Runs the example. */
  def main(args: Array[String]): Unit = {
    // Each call opens a new Source and wraps its lines so that closing the iterator closes the
    // file; args(0) throws only when the generator is called with no argument given.
    val lines: IteratorGen[String] = () => {
      val source = Source.fromFile(args(0))
      new Iterator[String] with java.io.Closeable {
        private val it = source.getLines()
        def hasNext = it.hasNext
        def next() = it.next()
        def close() = source.close()
      }
    }
    // Implicit so that the Akka stream can be run with it; it is terminated in the finally block
    // even when a conversion throws or times out.
    implicit val system: ActorSystem = ActorSystem("example")
    try {
      println(Await.result(toFutureSeq(lines), 10.seconds))
      println(Await.result(toAkkaSource(lines).runWith(Sink.seq), 10.seconds))
      println(toFS2Stream(lines).runLog.unsafeRun())
      // Calling value forces the Eval, so this result is computed on the calling thread with no
      // timeout.
      println(toCatsEnumerator[Eval, String](lines).toVector.value)
      println(Await.result(toPlayEnumerator(lines).run(Iteratee.getChunks[String]), 10.seconds))
    } finally system.terminate()
  }
}
