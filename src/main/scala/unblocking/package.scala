/*
 * Defines the closeable iterator generator type and mixes every adapter into one package object.
 * It adds a Future that drains a fresh iterator into a list and an Akka Source that unfolds one.
 */
import java.io.Closeable

import akka.NotUsed
import akka.stream.scaladsl.Source

import scala.concurrent.{ExecutionContext, Future, blocking}

package object unblocking extends ToCatsEnumerator with ToFS2Stream with ToPlayEnumerator {
  type CloseableIterator[+A] = Iterator[A] with Closeable

  /** A function that produces [[CloseableIterator]]s is the actual Iterator type we're interested in. */
  type IteratorGen[+A] = () => CloseableIterator[A]

  def toFutureSeq[A](iteratorGen: IteratorGen[A])(implicit context: ExecutionContext): Future[Seq[A]] =
    Future(blocking {
      val iterator = iteratorGen()
      // The finally block closes the iterator even when toList throws.
      try iterator.toList finally iterator.close()
    })

  def toAkkaSource[A](iteratorGen: IteratorGen[A]): Source[A, NotUsed] = Source.unfoldResource[A, CloseableIterator[A]](
    iteratorGen,
    iterator =>
      if (iterator.hasNext) {
        Some(iterator.next())
      } else {
        None
      },
    iterator => iterator.close()
  )

}
