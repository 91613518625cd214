/*
 * Turns an iterator generator into a Play iteratee Enumerator that makes a fresh iterator on each
 * application and pushes elements while the iteratee still wants input. When input ends, or the
 * iteratee is done or has failed, the iterator is closed inside a blocking-marked Future.
 */
package unblocking

import play.api.libs.iteratee.{Enumerator, Input, Iteratee, Step}

import scala.concurrent.{ExecutionContext, Future, blocking}

trait ToPlayEnumerator {

  /** Make a blocking [[play.api.libs.iteratee.Enumerator]] with the given context from an [[scala.collection.Iterator]] generator. */
  def toPlayEnumerator[A](iteratorGen: IteratorGen[A])(implicit context: ExecutionContext): Enumerator[A] = new Enumerator[A] {

    def apply[T](iteratee: Iteratee[A, T]): Future[Iteratee[A, T]] = {
      val iterator = iteratorGen()

      def applyInternal(iteratee: Iteratee[A, T]): Future[Iteratee[A, T]] = iteratee.fold {
        case Step.Cont(k) if iterator.hasNext =>
          val element = try iterator.next() catch { case e: Throwable => iterator.close(); throw e }
          applyInternal(k(Input.El(element)))
        case Step.Cont(k) =>
          // Once the iterator is exhausted, it is closed and EOF is sent to the continuation.
          Future {
            blocking {
              iterator.close()
              k(Input.EOF)
            }
          }
        // The iteratee is returned unchanged and no more elements are pulled.
        case Step.Done(_, _) | Step.Error(_, _) =>
          Future {
            blocking {
              iterator.close()
              iteratee
            }
          }
      }

      applyInternal(iteratee)
    }
  }

}
