/*
 * Builds one Koin module that tells the container how to construct each screen's view model, plus
 * one shared MultiWindowManager. ModuleDefinitions registers one viewModel definition per type,
 * and each definition passes the resolving Scope and the caller's ParametersHolder to a small
 * factory object. Each factory builds its view model with named arguments. Services come from the
 * scope, and the renderer, feedback, resolution, frame rate and scaling view models also need
 * values the caller passes at request time. The module value is built once, when DependencyModules
 * is first accessed, and must be loaded into Koin before any of these view models is requested.
 */
package app.di

import app.settings.AuthViewModel
import app.display.ExternalDisplayViewModel
import app.display.DisplayScalingViewModel
import app.display.SettingsVideoViewModel
import app.feedback.SessionFeedbackViewModel
import app.overlay.OverlayViewModel
import app.overlay.settings.OverlaySettingsViewModel
import app.speedtest.dialogs.SpeedTestViewModel
import app.remote.input.RemoteControlViewModel
import app.renderer.MultiWindowManager
import app.renderer.RendererViewModel
import app.settings2.SettingsViewModel as HelpSettingsViewModel
import app.settings.general.GeneralSettingsViewModel
import app.gamepad.settings.GamepadLayoutViewModel
import app.gamepad.settings.SettingsViewModel
import settings.AudioSettingsViewModel
import settings.SoundSettingsViewModel
import app.streaming.SettingsItemsViewModel
import app.streaming.StreamingProfileViewModel
import app.streaming.SettingsViewModel as BandwidthViewModel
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
 * Holds the module and the factories as singleton objects. The factories keep no fields, so
 * repeated create calls share nothing except what the scope returns.
 */
@Suppress("MemberVisibilityCanBePrivate")
object DependencyModules {

    // Registers the view model factories and the single multi-window manager.
    object ModuleDefinitions : (Module) -> Unit {
        /**
         * Runs once, when the module value below is built, and only records definitions; no view
         * model or manager is constructed here. Each lambda runs later, every time Koin needs a
         * new instance of that type.
         */
        override fun invoke(self: Module) {
            // Inside each lambda, this is the Koin Scope serving the request and parameters holds
            // whatever the caller passed. Both go to the factory, which decides for each
            // dependency where the value comes from. A viewModel definition gives each
            // ViewModelStoreOwner its own instance, kept until that owner is cleared.
            self.viewModel { parameters -> OverlayViewModelFactory.create(this, parameters) }

            // Dispatcher
            self.viewModel { parameters -> DispatcherFactory.create(this, parameters) }

            self.viewModel { parameters -> ShadowViewModelFactory.create(this, parameters) }

            // The session feedback view model cannot be resolved without parameters, because its
            // factory reads the pending feedback from them.
            self.viewModel { parameters -> FeedbackViewModelFactory.create(this, parameters) }

            // Onboarding flow
            self.viewModel { parameters -> WelcomeViewModelFactory.create(this, parameters) }
            self.viewModel { parameters -> DeviceOnboardingViewModelFactory.create(this, parameters) }

            self.viewModel { parameters -> OverlaySettingsViewModelFactory.create(this, parameters) }

            // Needs four values supplied by the caller when the renderer view model is requested.
            self.viewModel { parameters -> RendererViewModelFactory.create(this, parameters) }

            self.viewModel { parameters -> RemoteControlViewModelFactory.create(this, parameters) }

            // This is the only single here; every other entry is a viewModel definition.
            // The resolution, frame rate, scaling and external display view models
            // therefore share one MultiWindowManager, while each view model is created per owner.
            self.single { MultiWindowManager(applicationContext = get()) }

            // Koin keys these definitions by type, so every entry here must produce a distinct
            // class. A second definition of the same type would override or be rejected, depending
            // on the container's settings, instead of adding another.
            self.viewModel { parameters -> AuthViewModelFactory.create(this, parameters) }
            self.viewModel { parameters -> GeneralSettingsViewModelFactory.create(this, parameters) }
            self.viewModel { parameters -> SettingsVideoViewModelFactory.create(this, parameters) }
            self.viewModel { parameters -> SoundSettingsViewModelFactory.create(this, parameters) }

            self.viewModel { parameters -> GamepadSettingsViewModelFactory.create(this, parameters) }
            self.viewModel { parameters -> GamepadLayoutViewModelFactory.create(this, parameters) }

            self.viewModel { parameters -> SettingsItemsViewModelFactory.create(this, parameters) }
            // The gamepad, help and bandwidth entries build three different classes that are all
            // named SettingsViewModel. The import aliases keep them apart, so those aliases must
            // stay if the imports change.
            self.viewModel { parameters -> HelpSettingsViewModelFactory.create(this, parameters) }
            self.viewModel { parameters -> BandwidthViewModelFactory.create(this, parameters) }

            // These three need a display passed by the caller. Requesting one without parameters
            // fails when the view model is created, not when the module loads.
            self.viewModel { parameters -> DisplayResolutionViewModelFactory.create(this, parameters) }
            self.viewModel { parameters -> DisplayFrameRateViewModelFactory.create(this, parameters) }
            self.viewModel { parameters -> DisplayScalingViewModelFactory.create(this, parameters) }

            self.viewModel { parameters -> AudioSettingsViewModelFactory.create(this, parameters) }

            self.viewModel { parameters -> StreamingProfileViewModelFactory.create(this, parameters) }

            // Unlike the three display entries above, the external display view model takes no
            // caller parameter.
            self.viewModel { parameters -> ExternalDisplayViewModelFactory.create(this, parameters) }

            self.viewModel { parameters -> SpeedTestViewModelFactory.create(this, parameters) }

            self.viewModel { parameters -> LogUploadViewModelFactory.create(this, parameters) }
        }
    }

    /**
     * module invokes ModuleDefinitions immediately with a fresh Module, so this value already
     * holds every definition once DependencyModules is initialized. This works because an object
     * of type (Module) -> Unit fits Koin's Module.() -> Unit declaration type.
     */
    val module: Module = module(moduleDeclaration = ModuleDefinitions)

    object RemoteControlViewModelFactory {
        // Ignores both arguments and builds a view model with no dependencies, so it resolves even
        // when nothing else is registered.
        fun create(scope: Scope, parameters: ParametersHolder): RemoteControlViewModel {
            return RemoteControlViewModel()
        }
    }

    object AuthViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): AuthViewModel {
            // Each scope.get() infers the wanted type from the named constructor parameter, so
            // argument order does not matter. If any of the four types has no definition, Koin
            // throws at creation and no AuthViewModel is built.
            return AuthViewModel(
                application = scope.get(),
                authService = scope.get(),
                shadowService = scope.get(),
                customerService = scope.get()
            )
        }
    }

    object GeneralSettingsViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): GeneralSettingsViewModel {
            // The same four dependencies, application, preferences, rendererService and analytics,
            // feed the general, sound, bandwidth, audio and streaming profile view models. None of
            // those five factories reads the parameters.
            return GeneralSettingsViewModel(
                application = scope.get(),
                preferences = scope.get(),
                rendererService = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object SettingsVideoViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): SettingsVideoViewModel {
            // Adds applicationConfiguration and internalDisplayManager to the common four
            // dependencies. Unlike the display view models below, it takes no display from the
            // caller.
            return SettingsVideoViewModel(
                application = scope.get(),
                applicationConfiguration = scope.get(),
                preferences = scope.get(),
                internalDisplayManager = scope.get(),
                rendererService = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object SoundSettingsViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): SoundSettingsViewModel {
            return SoundSettingsViewModel(
                application = scope.get(),
                preferences = scope.get(),
                rendererService = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object GamepadSettingsViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): SettingsViewModel {
            // Builds the gamepad SettingsViewModel, not the help or bandwidth classes that are
            // aliased at import.
            return SettingsViewModel(
                application = scope.get(),
                preferences = scope.get(),
                internalDisplayManager = scope.get(),
                rendererService = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object GamepadLayoutViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): GamepadLayoutViewModel {
            // Needs only three services and, unlike most settings factories here, no
            // rendererService.
            return GamepadLayoutViewModel(
                application = scope.get(),
                preferences = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object SettingsItemsViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): SettingsItemsViewModel {
            // The configuration argument is named configuration here but applicationConfiguration
            // in the video and help factories. Argument names play no part in resolution; only
            // each parameter's type decides what scope.get() returns.
            return SettingsItemsViewModel(
                application = scope.get(),
                configuration = scope.get(),
                preferences = scope.get(),
                shadowService = scope.get(),
                rendererService = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object HelpSettingsViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): HelpSettingsViewModel {
            // Resolves seven services, more than any other settings factory here, so it fails to
            // build if any one of them, such as customerService or shadowService, lacks a
            // definition.
            return HelpSettingsViewModel(
                application = scope.get(),
                applicationConfiguration = scope.get(),
                preferences = scope.get(),
                customerService = scope.get(),
                rendererService = scope.get(),
                shadowService = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object BandwidthViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): BandwidthViewModel {
            return BandwidthViewModel(
                application = scope.get(),
                preferences = scope.get(),
                rendererService = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object OverlayViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): OverlayViewModel {
            // Builds the view model from application alone; the parameters are ignored.
            return OverlayViewModel(
                application = scope.get()
            )
        }
    }

    object DisplayResolutionViewModelFactory {
        /**
         * The display comes from the caller's parameters, not the container. The caller must
         * pass it, for example with parametersOf, or resolution throws. The other dependencies,
         * including the shared MultiWindowManager, come from the scope.
         */
        fun create(scope: Scope, parameters: ParametersHolder): app.display.DisplayResolutionViewModel {
            return app.display.DisplayResolutionViewModel(
                application = scope.get(),
                display = parameters.get(),
                preferences = scope.get(),
                displayManager = scope.get(),
                rendererWindowService = scope.get(),
                rendererService = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object DisplayFrameRateViewModelFactory {
        /**
         * Same wiring as DisplayResolutionViewModelFactory: the caller supplies internalDisplay, and
         * everything else, including the shared MultiWindowManager, comes from the scope.
         */
        fun create(scope: Scope, parameters: ParametersHolder): app.display.DisplayFrameRateViewModel {
            // The argument is called internalDisplay here but display in the resolution and
            // scaling factories. Only its type decides which passed value Koin hands over.
            return app.display.DisplayFrameRateViewModel(
                application = scope.get(),
                internalDisplay = parameters.get(),
                preferences = scope.get(),
                internalDisplayManager = scope.get(),
                rendererWindowService = scope.get(),
                rendererService = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object DisplayScalingViewModelFactory {
        /**
         * Same wiring as DisplayResolutionViewModelFactory: the caller supplies internalDisplay, and
         * everything else comes from the scope.
         */
        fun create(scope: Scope, parameters: ParametersHolder): DisplayScalingViewModel {
            return DisplayScalingViewModel(
                application = scope.get(),
                display = parameters.get(),
                preferences = scope.get(),
                displayManager = scope.get(),
                rendererWindowService = scope.get(),
                rendererService = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object AudioSettingsViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): AudioSettingsViewModel {
            // Uses the same four dependencies as sound settings, with no caller parameters.
            return AudioSettingsViewModel(
                application = scope.get(),
                preferences = scope.get(),
                rendererService = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object StreamingProfileViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): StreamingProfileViewModel {
            // Each call returns a new instance; the viewModel definition, not this factory,
            // decides how long that instance lives.
            return StreamingProfileViewModel(
                application = scope.get(),
                preferences = scope.get(),
                rendererService = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object ExternalDisplayViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): ExternalDisplayViewModel {
            // Unlike the resolution, frame rate and scaling factories, it reads nothing from
            // parameters, so it can be requested without parametersOf.
            return ExternalDisplayViewModel(
                application = scope.get(),
                preferences = scope.get(),
                internalDisplayManager = scope.get(),
                rendererWindowService = scope.get(),
                rendererService = scope.get(),
                analytics = scope.get()
            )
        }
    }

    object SpeedTestViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): SpeedTestViewModel {
            // Needs neither application nor analytics; only shadowService and speedTestDependency
            // are resolved.
            return SpeedTestViewModel(
                shadowService = scope.get(),
                speedTestDependency = scope.get()
            )
        }
    }

    object LogUploadViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): LogUploadViewModel {
            // Depends only on storageService.
            return LogUploadViewModel(
                storageService = scope.get()
            )
        }
    }

    // Dispatcher
    object DispatcherFactory {
        fun create(scope: Scope, parameters: ParametersHolder): DispatcherViewModel {
            // Needs only authService and customerService, both resolved from the scope.
            return DispatcherViewModel(
                authService = scope.get(),
                customerService = scope.get()
            )
        }
    }

    object ShadowViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): ShadowViewModel {
            // Resolves eleven dependencies, more than any other factory here, so a missing
            // definition for any one of them stops the whole view model from being created.
            return ShadowViewModel(
                application = scope.get(),
                customerService = scope.get(),
                sessionFeedbackTracker = scope.get(),
                inAppRatingTracker = scope.get(),
                preferences = scope.get(),
                internalDisplayManager = scope.get(),
                shadowService = scope.get(),
                authService = scope.get(),
                networkManager = scope.get(),
                analytics = scope.get(),
                appLifecycleObserver = scope.get()
            )
        }
    }

    object FeedbackViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): SessionFeedbackViewModel {
            // pendingFeedback comes from the caller's parameters, while customerService and
            // analytics come from the scope. parameters.get() looks the value up by the expected
            // type, so the caller must pass a value of that type.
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
            // Builds the welcome step from four services; the device step below needs only
            // application and authService.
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

    object OverlaySettingsViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): OverlaySettingsViewModel {
            // Like the overlay factory, it resolves application alone; the trailing comma has no
            // effect.
            return OverlaySettingsViewModel(
                application = scope.get(),
            )
        }
    }

    /**
     * The values passed with the request are used for this construction only; the container does
     * not keep them for later requests.
     */
    object RendererViewModelFactory {
        fun create(scope: Scope, parameters: ParametersHolder): RendererViewModel {
            // The first four values all come from the caller's parameters, and only application
            // comes from the scope. The parameters are matched by type, so the caller must pass
            // values whose types fit zoomEnabled, windowId, internalDisplay and rendererMode.
            return RendererViewModel(
                zoomEnabled = parameters.get(),
                windowId = parameters.get(),
                internalDisplay = parameters.get(),
                rendererMode = parameters.get(),
                application = scope.get(),
            )
        }
    }
}
