/* Stand-in name for kotlinx.coroutines' ClosedSendChannelException. */
package c1

typealias q_2 = kotlinx.coroutines.channels.ClosedSendChannelException
