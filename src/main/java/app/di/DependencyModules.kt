package app.di

import app.settings.AuthViewModel
import app.display.ExternalDisplayViewModel
import app.display.QuantityViewModel
import app.display.SettingsVideoViewModel
import app.feedback.SessionFeedbackViewModel
import app.overlay.OverlayViewModel
import app.overlay.settings.OverlaySettingsViewModel
import app.performance.SpeedTestViewModel
import app.remote.input.RemoteControlViewModel
import app.renderer.MultiWindowManager
import app.renderer.RendererViewModel
import app.settings.advanced.Settings2ViewModel
import app.settings.general.GeneralSettingsViewModel
import app.gamepad.settings.GamepadLayoutViewModel
import app.settings.main.SettingsViewModel
import settings.AudioSettingsViewModel
import settings.SimpleSettingsViewModel
import app.streaming.SettingsItemsViewModel
import app.streaming.StreamingProfileViewModel
import app.settings.streaming.StreamingSettingsViewModel
import app.shadow.viewmodel.ShadowViewModel
import app.logupload.LogUploadViewModel
import com.sylemex.shadow.dispatcher.DispatcherViewModel
import com.sylemex.shadow.onboarding.device.DeviceViewModel
import com.sylemex.shadow.onboarding.welcome.WelcomeViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.module

/**
 * The nested factory objects stay public so the definitions in ModuleDefinitions can call them.
 */
@Suppress("MemberVisibilityCanBePrivate")
object DependencyModules {

    // Registers the view model factories and the single multi-window manager.
    object ModuleDefinitions : (Module) -> Unit {
        override fun invoke(self: Module) {
            // Each factory returns a different view model type, and Koin keys definitions by type.
            // A second unqualified definition for any of these types would clash with or replace
            // the first.
            self.viewModel { parameters -> PluginFactory.create(this, parameters) }

            // Dispatcher
            self.viewModel { parameters -> DispatcherFactory.create(this, parameters) }

            self.viewModel { parameters -> AppViewModelFactory.create(this, parameters) }

            self.viewModel { parameters -> FeedbackViewModelFactory.create(this, parameters) }

            // Onboarding flow
            self.viewModel { parameters -> WelcomeViewModelFactory.create(this, parameters) }
            self.viewModel { parameters -> DeviceOnboardingViewModelFactory.create(this, parameters) }

            self.viewModel { parameters -> ResourceProviderFactory.create(this, parameters) }

            self.viewModel { parameters -> BooleanShortDisplayFactory.create(this, parameters) }

            self.viewModel { parameters -> EmptyViewModelFactory.create(this, parameters) }

            // This is the only single here; every other entry is a viewModel definition.
            // MainViewModel, ValuesViewModel, QuantityViewModel and ExternalDisplayViewModel
            // therefore share one MultiWindowManager, while each view model is created per owner.
            self.single { MultiWindowManager(context = get()) }

            self.viewModel { parameters -> LoginViewModelFactory.create(this, parameters) }
            self.viewModel { parameters -> SessionViewModelFactory.create(this, parameters) }
            self.viewModel { parameters -> StreamSettingsViewModelFactory.create(this, parameters) }
            self.viewModel { parameters -> RendererViewModelFactory.create(this, parameters) }

            self.viewModel { parameters -> DisplayViewModelFactory.create(this, parameters) }
            self.viewModel { parameters -> PreferencesViewModelFactory.create(this, parameters) }

            self.viewModel { parameters -> ShadowViewModelFactory.create(this, parameters) }
            self.viewModel { parameters -> SettingsViewModelFactory.create(this, parameters) }
            self.viewModel { parameters -> RendererHelperFactory.create(this, parameters) }

            self.viewModel { parameters -> DisplayRendererServiceFactory.create(this, parameters) }
            self.viewModel { parameters -> DisplayRendererSessionFactory.create(this, parameters) }
            self.viewModel { parameters -> DisplayRendererPoolFactory.create(this, parameters) }

            self.viewModel { parameters -> RendererSessionViewModelFactory.create(this, parameters) }

            self.viewModel { parameters -> RendererConnectorFactory.create(this, parameters) }

            self.viewModel { parameters -> RendererControllerFactory.create(this, parameters) }

            self.viewModel { parameters -> StorageSyncFactory.create(this, parameters) }

            self.viewModel { parameters -> StorageRepositoryFactory.create(this, parameters) }
        }
    }

    /**
     * Building the module only records definitions. A service missing from the container fails
     * when a view model is first requested, not here.
     */
    val module: Module = module(moduleDeclaration = ModuleDefinitions)

    object EmptyViewModelFactory {
        // The scope and parameters are not used; the view model takes no dependencies.
        fun create(scope: Scope, parameters: ParametersHolder): RemoteControlViewModel {
            return RemoteControlViewModel()
        }
    }

    object LoginViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): AuthViewModel {
            // Every scope.get() resolves by the constructor parameter's type. Each of these
            // services therefore needs its own definition in a loaded module.
            return AuthViewModel(
                application = scope.get(),
                authService = scope.get(),
                shadowService = scope.get(),
                customerService = scope.get()
            )
        }
    }

    object SessionViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): GeneralSettingsViewModel {
            return GeneralSettingsViewModel(
                application = scope.get(),
                preferenceService = scope.get(),
                renderService = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object StreamSettingsViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): SettingsVideoViewModel {
            return SettingsVideoViewModel(
                application = scope.get(),
                appConfiguration = scope.get(),
                preferencesService = scope.get(),
                internalDisplayManager = scope.get(),
                rendererServiceInterface = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object RendererViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): SimpleSettingsViewModel {
            return SimpleSettingsViewModel(
                application = scope.get(),
                preferencesService = scope.get(),
                rendererServiceInterface = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object DisplayViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): SettingsViewModel {
            return SettingsViewModel(
                application = scope.get(),
                preferencesService = scope.get(),
                internalDisplayManager = scope.get(),
                rendererServiceInterface = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object PreferencesViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): GamepadLayoutViewModel {
            return GamepadLayoutViewModel(
                application = scope.get(),
                preferenceService = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object ShadowViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): SettingsItemsViewModel {
            return SettingsItemsViewModel(
                application = scope.get(),
                appConfiguration = scope.get(),
                preference = scope.get(),
                shadowService = scope.get(),
                rendererServiceInterface = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object SettingsViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): Settings2ViewModel {
            return Settings2ViewModel(
                application = scope.get(),
                appConfiguration = scope.get(),
                preference = scope.get(),
                customerService = scope.get(),
                rendererServiceInterface = scope.get(),
                shadowService = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object RendererHelperFactory {
        fun create(scope: Scope, parameters: ParametersHolder): StreamingSettingsViewModel {
            return StreamingSettingsViewModel(
                application = scope.get(),
                preference = scope.get(),
                renderServiceInterface = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object PluginFactory {
        fun create(scope: Scope, parameters: ParametersHolder): OverlayViewModel {
            return OverlayViewModel(
                application = scope.get(),
                inputDeviceService = scope.get()
            )
        }
    }

    object DisplayRendererServiceFactory {
        /**
         * internalDisplay comes from the caller's parameters, not the container. The caller must
         * pass it, for example with parametersOf, or resolution throws. The other dependencies,
         * including the shared MultiWindowManager, come from the scope.
         */
        fun create(scope: Scope, parameters: ParametersHolder): app.display.MainViewModel {
            return app.display.MainViewModel(
                application = scope.get(),
                internalDisplay = parameters.get(),
                preferencesService = scope.get(),
                internalDisplayManager = scope.get(),
                multiWindowManager = scope.get(),
                rendererServiceInterface = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object DisplayRendererSessionFactory {
        /**
         * Same wiring as DisplayRendererServiceFactory: the caller supplies internalDisplay, and
         * everything else, including the shared MultiWindowManager, comes from the scope.
         */
        fun create(scope: Scope, parameters: ParametersHolder): app.display.ValuesViewModel {
            return app.display.ValuesViewModel(
                application = scope.get(),
                internalDisplay = parameters.get(),
                preferencesService = scope.get(),
                internalDisplayManager = scope.get(),
                multiWindowManager = scope.get(),
                rendererServiceInterface = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object DisplayRendererPoolFactory {
        /**
         * Same wiring as DisplayRendererServiceFactory: the caller supplies internalDisplay, and
         * everything else comes from the scope.
         */
        fun create(scope: Scope, parameters: ParametersHolder): QuantityViewModel {
            return QuantityViewModel(
                application = scope.get(),
                internalDisplay = parameters.get(),
                preferencesService = scope.get(),
                internalDisplayManager = scope.get(),
                multiWindowManager = scope.get(),
                rendererServiceInterface = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object RendererSessionViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): AudioSettingsViewModel {
            return AudioSettingsViewModel(
                application = scope.get(),
                preferencesService = scope.get(),
                rendererService = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object RendererConnectorFactory {
        fun create(scope: Scope, parameters: ParametersHolder): StreamingProfileViewModel {
            return StreamingProfileViewModel(
                application = scope.get(),
                preferencesService = scope.get(),
                rendererService = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object RendererControllerFactory {
        /**
         * Unlike the other display view models, this one takes no internalDisplay parameter. It
         * gets all its dependencies from the scope, but still shares the single
         * MultiWindowManager.
         */
        fun create(scope: Scope, parameters: ParametersHolder): ExternalDisplayViewModel {
            return ExternalDisplayViewModel(
                application = scope.get(),
                preferencesService = scope.get(),
                internalDisplayManager = scope.get(),
                multiWindowManager = scope.get(),
                rendererServiceInterface = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object StorageSyncFactory {
        /**
         * This view model has no application dependency, only the two services resolved from the
         * scope.
         */
        fun create(scope: Scope, parameters: ParametersHolder): SpeedTestViewModel {
            return SpeedTestViewModel(
                shadowService = scope.get(),
                speedTestDependency = scope.get()
            )
        }
    }

    object StorageRepositoryFactory {
        fun create(scope: Scope, parameters: ParametersHolder): LogUploadViewModel {
            return LogUploadViewModel(
                storageService = scope.get()
            )
        }
    }

    // Dispatcher
    object DispatcherFactory {
        fun create(scope: Scope, parameters: ParametersHolder): DispatcherViewModel {
            return DispatcherViewModel(
                authService = scope.get(),
                customerService = scope.get()
            )
        }
    }

    object AppViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): ShadowViewModel {
            return ShadowViewModel(
                application = scope.get(),
                apiService = scope.get(),
                feedbackTracker = scope.get(),
                inAppRatingTracker = scope.get(),
                preferenceService = scope.get(),
                internalDisplayManager = scope.get(),
                shadowService = scope.get(),
                authService = scope.get(),
                networkManager = scope.get(),
                analytics = scope.get(),
                lifecycleObserver = scope.get()
            )
        }
    }

    object FeedbackViewModelFactory {
        /**
         * pendingFeedback is supplied by the caller when requesting the view model. Without it,
         * resolution throws; customerService and analytics come from the scope.
         */
        fun create(scope: Scope, parameters: ParametersHolder): SessionFeedbackViewModel {
            return SessionFeedbackViewModel(
                pendingFeedback = parameters.get(),
                customerService = scope.get(),
                analytics = scope.get()
            )
        }
    }

    // Onboarding flow
    object WelcomeViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): WelcomeViewModel {
            return WelcomeViewModel(
                application = scope.get(),
                authService = scope.get(),
                analytics = scope.get(),
                customerService = scope.get()
            )
        }
    }

    // Onboarding flow
    object DeviceOnboardingViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): DeviceViewModel {
            return DeviceViewModel(
                application = scope.get(),
                authService = scope.get()
            )
        }
    }

    object ResourceProviderFactory {
        fun create(scope: Scope, parameters: ParametersHolder): OverlaySettingsViewModel {
            return OverlaySettingsViewModel(
                application = scope.get(),
            )
        }
    }

    object BooleanShortDisplayFactory {
        fun create(scope: Scope, parameters: ParametersHolder): RendererViewModel {
            // The first four values all come from the caller's parameters, and only application
            // comes from the scope. The parameters are matched by type, so the caller must pass
            // values whose types fit divideDisplay, totalDisplays, internalDisplay and mode.
            return RendererViewModel(
                divideDisplay = parameters.get(),
                totalDisplays = parameters.get(),
                internalDisplay = parameters.get(),
                mode = parameters.get(),
                application = scope.get(),
            )
        }
    }
}
