// Stand-in for an R8-renamed kotlin.jvm.internal.Ref.IntRef (a captured, mutable int): the
// side menu keeps the index of its active tab in it. Java, as Kotlin forbids package kotlin.
package kotlin.jvm.internal;

public final class y_2 {
    public int element;
}
