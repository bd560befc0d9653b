// Stand-in for the remote-procedure-call marker of the IDE's client/server split, so that the plug-in runs outside the IDE.
package fleet.rpc

@Target(AnnotationTarget.CLASS)
annotation class Rpc
