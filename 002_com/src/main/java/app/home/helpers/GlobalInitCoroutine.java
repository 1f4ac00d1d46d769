/*
 * Coroutine body that runs the PPManager global initialisation. invoke builds a fresh instance
 * through create with label 2 and calls invokeSuspend directly. invokeSuspend has no suspension
 * point and returns Unit, so the work is done before invoke returns.
 */
package app.home.helpers;

import com.fenletra.common.manager.PPManager;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class GlobalInitCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    @Override
    public final Continuation create(Object value, Continuation completion) {

        return new GlobalInitCoroutine(2, completion);
    }

    @Override
    public final Object invoke(Object o, Object o1) {
       GlobalInitCoroutine  coroutine = (GlobalInitCoroutine)create((CoroutineScope)o,
                (Continuation)o1);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(o);
        PPManager.Companion.getInstance().globalInit();
        return Unit.INSTANCE;
    }

    public GlobalInitCoroutine(int label, Continuation completion) {
        super(label, completion);
    }
}
