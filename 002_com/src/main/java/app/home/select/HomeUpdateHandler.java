/*
 * The callback type behind LiveDataDispatcher ids 3 and 4. Nothing in the tree creates one, so it is only the type
 * the dispatcher casts to, with the one member it calls (Function1.invoke).
 */
package app.home.select;

import kotlin.jvm.functions.Function1;

public interface HomeUpdateHandler extends Function1<Object, Object> {
}
