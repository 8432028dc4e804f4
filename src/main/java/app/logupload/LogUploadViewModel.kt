/*
 * Starts a log upload when the view model is built, then turns each status the storage service
 * emits into an UploadState that observers read through getUploadState. Statuses arrive on the io
 * scheduler, so results go to the LiveData with postValue. The subscription lives in a
 * CompositeDisposable until the view model is cleared.
 */
package app.logupload

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sylemex.shadow.core.api.service.shadow.StorageService
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class LogUploadViewModel(private val storageService: StorageService) : ViewModel() {

    private val disposables = CompositeDisposable()

    private val uploadState: MutableLiveData<UploadState> = MutableLiveData()

    init {
        storageService.sendLogs()
        subscribeStatus()
    }

    /**
     * Success carries the service's upload code. Failed and Idle carry no data.
     */
    sealed class UploadState {
        object SendLogsFailed: UploadState()
        data class SendLogsSuccess(val code: String): UploadState()
        object SendLogsIdle: UploadState()
    }

    private fun subscribeStatus() {
        val disposable = storageService.status
            .observeOn(Schedulers.io())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(::handleStorageServiceStatus)
        disposables.add(disposable)
    }

    private fun handleStorageServiceStatus(status: StorageService.Status) {

        // Only Success, Failed and Idle post a state. Any other status leaves the LiveData
        // unchanged.
        when(status) {
            is StorageService.Status.Success -> {
                uploadState.postValue(UploadState.SendLogsSuccess(status.uploadCode))
            }
            is StorageService.Status.Failed -> {
                uploadState.postValue(UploadState.SendLogsFailed)
            }
            is StorageService.Status.Idle -> {
                uploadState.postValue(UploadState.SendLogsIdle)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the status subscription so no further states are posted once the view model is
        // gone.
        disposables.clear()
    }

    /**
     * Returned as read-only LiveData, so only this class can post new states.
     */
    fun getUploadState(): LiveData<UploadState> {
        return uploadState
    }
}
