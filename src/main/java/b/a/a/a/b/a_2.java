/*
 * An empty interface: it declares no methods, constants or supertypes.
 */
package b.a.a.a.b;

public interface a_2 {}
