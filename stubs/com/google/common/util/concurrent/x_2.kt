// Stand-in for guava's R8-renamed ListenableFuture: the served type itself.
package com.google.common.util.concurrent

typealias x_2 = ListenableFuture<*>
