/*
 * Coroutine body that runs the PPManager global initialisation. invoke builds a fresh instance
 * through create with label 2 and calls invokeSuspend directly. invokeSuspend has no suspension
 * point and returns m_2.a, so the work is done before invoke returns.
 */
package app.home.helpers;

import com.fenletra.common.manager.PPManager;

import dc.v_2;

import gb.m_2;

import jb.f_2;

import kb.a_2;

import lb.g_2;

import sb.p_2;

public final class GlobalInitCoroutine extends g_2 implements p_2 {
    @Override
    public final f_2 create(Object value, f_2 completion) {

        return new GlobalInitCoroutine(2, completion);
    }

    @Override
    public final Object invoke(Object o, Object o1) {
       GlobalInitCoroutine  coroutine = (GlobalInitCoroutine)create((v_2)o,
                (f_2)o1);
        m_2 unit = m_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object o) {
        a_2 suspended = a_2.COROUTINE_SUSPENDED;
        androidx.leanback.transition.d.t(o);
        PPManager.Companion.getInstance().globalInit();
        return m_2.a;
    }

    public GlobalInitCoroutine(int label, f_2 completion) {
        super(label, completion);
    }
}
