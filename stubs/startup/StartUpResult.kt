// Stand-in for the result that the paywall web view's start-up reports when it is done.
package startup

class StartUpResult
