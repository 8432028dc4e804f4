/*
 * Builds a ViewModel for a ViewModelStoreHolder by passing the holder's registry store, the given
 * producers, qualifier and class reference to ViewModelResolver.resolve.
 */
package viewmodel.ext

import androidx.lifecycle.ViewModel
import component.ViewModelStoreHolder
import db.KClassRef
import producer.Producer
import qualifier.Qualifier
import resolver.ViewModelResolver

fun ViewModelStoreHolder.createViewModel(
    qualifier: Qualifier?,
    parameters: Producer<*>?,
    owner: Producer<*>,
    clazz: KClassRef<*>,
    extras: Producer<*>?
): ViewModel = ViewModelResolver.resolve(
    store = registry().store(),
    qualifier = qualifier,
    parameters = parameters,
    owner = owner,
    clazz = clazz,
    extras = extras
)
