// Stand-in for the remote-procedure-call interface of the IDE's client/server split, so that the plug-in runs outside the IDE.
package fleet.rpc

/** An interface callable across the split; [M] is its metadata type. */
interface RemoteApi<M>
