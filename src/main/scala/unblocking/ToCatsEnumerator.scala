/*
 * Turns an iterator generator into a cats iteratee Enumerator. Each application calls the
 * generator again and feeds elements one at a time while the step is not done. The iterator is
 * closed when it runs out or the step finishes.
 */
package unblocking

import cats.Monad
import io.iteratee.Enumerator
import io.iteratee.internal.Step

trait ToCatsEnumerator {

  /** Make an [[io.iteratee.Enumerator]] with the given context from an [[scala.collection.Iterator]] generator. */
  def toCatsEnumerator[F[_], E](iteratorGen: IteratorGen[E])(implicit F: Monad[F]): Enumerator[F, E] = new Enumerator[F,E] {
    def apply[A](step: Step[F, E, A]): F[Step[F, E, A]] = {
      val iterator = iteratorGen()
      def applyInternal(step: Step[F, E, A]): F[Step[F, E, A]] =
        if (!step.isDone && iterator.hasNext) {
          // If next() throws, the iterator is closed before the error is rethrown.
          val element = try iterator.next() catch { case e: Throwable => iterator.close(); throw e }
          F.flatMap(step.feedEl(element))(applyInternal)
        } else {
          iterator.close()
          F.pure(step)
        }

      applyInternal(step)
    }
  }
}
