/*
 * Throwable whose only content is the message given to its constructor.
 */
package errors

class MessageException(message : String) : kotlin.Throwable(message)
