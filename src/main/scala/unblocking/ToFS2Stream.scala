/*
 * Wraps an iterator generator in an fs2 Stream whose bracket opens the iterator lazily, emits
 * elements until hasNext is false, and closes it afterwards.
 */
package unblocking

import fs2.{Stream, Task}

trait ToFS2Stream {

  /** Make an [[fs2.Stream]] from an [[scala.collection.Iterator]] generator. */
  def toFS2Stream[A](iteratorGen: IteratorGen[A]): Stream[Task,A] =
    Stream.bracket(Task.delay(iteratorGen()))(iteratorToStream[A], i => Task.delay(i.close()))

  private def iteratorToStream[A](i: Iterator[A]): Stream[Task,A] =
    if (i.hasNext) {
      Stream.emit(i.next()) ++ iteratorToStream(i)
    } else {
      Stream.empty
    }

}
