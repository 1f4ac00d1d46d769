/*
 * The licence check of the splash and the activation screens, through PaymentRepository on the DATA_API host.
 * checkActivationPolicy asks the policy for the user's region and brand; a device the policy does not make
 * free then gets its activation status. verify sends the code the user entered. Each result lands in a
 * LiveData as a BaseState: LOAD_SUCCESS with the ActivationState, or LOAD_FAIL with the server's message.
 */
package com.fenletra.common.ui.activation

import androidx.lifecycle.MutableLiveData
import com.fenletra.common.AppEnv
import com.fenletra.common.base.BaseViewModel
import com.fenletra.common.http.ApiConfig
import com.fenletra.common.manager.GlobalManager
import com.fenletra.common.model.base.BaseModel
import com.fenletra.common.model.enums.LoadStatus
import com.fenletra.common.model.state.ActivationState
import com.fenletra.common.model.state.BaseState
import com.fenletra.common.repository.api.PaymentAPI
import com.fenletra.common.repository.impl.PaymentRepository
import com.fenletra.payment.proto.order.PBActivation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ActivationViewModel : BaseViewModel() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val repository by lazy { PaymentRepository(ApiConfig.createApi(PaymentAPI::class.java)) }

    /** The splash's policy check. */
    val activationState = MutableLiveData<BaseState<ActivationState>>()

    /** The activation screens' code check. */
    val verifyState = MutableLiveData<BaseState<ActivationState>>()

    fun checkActivationPolicy() {
        activationState.postValue(BaseState(LoadStatus.LOADING))
        scope.launch {
            val user = GlobalManager.getUserInfoOrDef()
            repository.getActivationPolicy(user.continent, user.country, AppEnv.INSTANCE.getDIGIT()).collect { policy ->
                if (policy.success && !policy.data!!.free) {
                    repository.getActivationStatus().collect { activationState.postValue(toState(it)) }
                } else {
                    activationState.postValue(toState(policy))
                }
            }
        }
    }

    fun verify(code: String) {
        verifyState.postValue(BaseState(LoadStatus.LOADING))
        scope.launch {
            // a reply passes only when it says the device is activated or free
            repository.postActivationVerify(code).collect {
                verifyState.postValue(if (it.success && !it.data!!.activated && !it.data!!.free) BaseState(LoadStatus.LOAD_FAIL, message = it.message) else toState(it))
            }
        }
    }

    private fun toState(model: BaseModel<PBActivation>): BaseState<ActivationState> =
        if (model.success) {
            BaseState(LoadStatus.LOAD_SUCCESS, ActivationState(model.data!!.free, model.data!!.activated))
        } else {
            BaseState(LoadStatus.LOAD_FAIL, message = model.message)
        }

    override fun clear() {
        scope.cancel()
    }

    override fun onCleared() {
        clear()
    }
}
