/*
 * Shows a settings list for TV and turns the streams exposed by RootSettingsViewModel into screen
 * actions: list updates, loading and confirmation dialogs, permission requests, activity launches
 * and restarts. onCreate inflates the binding first, because setupRecyclerView and
 * observeViewModel both read it. Activity results go to the view model first and fall back to the
 * superclass only when it does not handle them. Permission results are passed on to
 * PermissionHandler.
 */
package com.sylemex.shadow.settings.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.sylemex.shadow.client.renderer.RendererActivity
import com.sylemex.shadow.core.api.service.analytics.Analytics
import com.sylemex.shadow.core.utils.Optional
import com.sylemex.shadow.dispatcher.DispatcherActivity
import component.ConfirmationDialog
import component.PermissionHandler
import databinding.ActivitySettingsTvBinding
import databinding.SettingsItemDetailBinding
import dialog.InfoDialogFragment
import display.DisplayManager
import display.DisplayTarget
import event.LambdaObserver
import list.SettingsAdapter
import list.SettingsItemDecoration
import loading.LoadingDialogFragment
import model.LoadingInfo
import model.SettingsEvent
import model.SettingsListItem
import model.SettingsOption
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import snackbar.Snackbars
import viewmodel.RootSettingsViewModel

/**
 * As the adapter's listener, this activity receives bindItem calls and fills its own title,
 * description and detail views from the given item.
 */
class SettingsActivityTV : AppCompatActivity(), SettingsAdapter.Listener  {
    private val settingsViewModel: RootSettingsViewModel by viewModel()
    private val analytics: Analytics by inject()
    private val configProvider: DisplayManager by inject()
    private lateinit var binding: ActivitySettingsTvBinding
    /**
     * Built with this activity as its listener when the activity is constructed, but attached to
     * the list only in setupRecyclerView.
     */
    private val adapter = SettingsAdapter(this)
    /**
     * Lazy, so the handler is created on its first request or result rather than during
     * construction.
     */
    private val permissionHelper by lazy { PermissionHandler(this) }
    /**
     * Loading dialog that is showing now, kept so the next loading update can dismiss it; null
     * when none is shown.
     */
    private var currentDialog: LoadingDialogFragment? = null

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SettingsActivityTV::class.java))
        }
    }

    /**
     * Runs the block before deciding whether to close, so the action still runs when the screen
     * finishes.
     */
    private fun handleAlertAction(action: SettingsEvent.RunAction) {
        action.block()
        if (!action.stayOpen) {
            finish()
        }
    }

    private fun showDialog(action: SettingsEvent.ConfirmationRequest) {
        ConfirmationDialog.Builder().title(action.title).message(action.message).
            positiveButton(action.positiveLabel, action.positiveAction).negativeButton(action.negativeLabel, action.negativeAction).build().show(supportFragmentManager, null)
    }

    /**
     * Each update replaces the previous dialog. For example, info A, then B, then empty: A is
     * shown; then A is dismissed and B shown; then B is dismissed and currentDialog becomes null.
     */
    private fun showOptionalDialog(option: Optional<LoadingInfo>) {
        val dialog = option.get()
        currentDialog?.dismiss()
        currentDialog = if (dialog != null) {
            LoadingDialogFragment.newInstance(dialog.message).also {
                it.show(supportFragmentManager, null)
            }
        } else null
    }

    private fun showSnackbar(action: SettingsEvent.SnackbarRequest) {
        Snackbars.make(findViewById(android.R.id.content), 4000).show(action.message, action.level, null)
        TODO()
    }

    private fun submitSettingsItems(items: List<SettingsListItem>) {
        adapter.submitList(items)
    }

    private fun setupRecyclerView() {
        binding.settingsList.adapter = adapter
        binding.settingsList.addItemDecoration(SettingsItemDecoration(this))
        // With no item animator, lists from submitList are drawn without change animations.
        binding.settingsList.itemAnimator = null
    }

    private fun observeViewModel() {
        // load() is called before any observer is attached.
        settingsViewModel.load()
        settingsViewModel.items.observe(this) { items ->
            submitSettingsItems(items)
        }
        settingsViewModel.events.observe(this, LambdaObserver<SettingsEvent> { action ->
            when (action) {
                is SettingsEvent.RunAction ->  handleAlertAction(action)
                is SettingsEvent.ConfirmationRequest ->  showDialog(action)
                is SettingsEvent.SnackbarRequest ->  showSnackbar(action)
            }
        })
        settingsViewModel.permissionRequests.observe(this, LambdaObserver<SettingsOption> { option ->
            permissionHelper.request(option)
        })
        settingsViewModel.loading.observe(this) { info ->
            showOptionalDialog(info)
        }
        settingsViewModel.infoDialogRequests.observe(this, LambdaObserver<Boolean> {
            InfoDialogFragment().show(supportFragmentManager, null)
        })
        settingsViewModel.reloadRequests.observe(this) { settingsViewModel.reload() }
        // The pair holds the intent and its request code; the result returns through
        // onActivityResult.
        settingsViewModel.activityRequests.observe(this) { intent ->
            startActivityForResult(intent.first, intent.second)
        }
        settingsViewModel.restartRequests.observe(this) { DispatcherActivity.start(this) }
        // The renderer starts with the configuration for the primary display target.
        settingsViewModel.rendererLaunches.observe(this) {
            RendererActivity.start(this, configProvider.configFor(DisplayTarget.PRIMARY), true)
        }

        // Read once here and not observed, so these texts do not follow later changes in the view
        // model.
        binding.primaryInfo.text = settingsViewModel.primaryInfo
        binding.secondaryInfo.text = settingsViewModel.secondaryInfo
    }

    override fun bindItem(item: SettingsListItem) {
        binding.itemTitle.text = item.title
        binding.itemDescription.text = item.description
        // An empty description hides its view instead of leaving a blank line.
        binding.itemDescription.visibility = if (item.description.isNotEmpty()) View.VISIBLE else View.GONE
        binding.itemDetailContainer.run {
            removeAllViews()
            // The container is cleared on every bind and is visible only for an Entry item whose
            // detail is not null.
            visibility = if (item is SettingsListItem.Entry && item.detail != null) View.VISIBLE else View.GONE
            addView(SettingsItemDetailBinding.inflate(layoutInflater).run { root })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The view model gets the result first; super is called only when it returns false.
        if (!settingsViewModel.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setupRecyclerView and observeViewModel, which both use the lateinit
        // binding.
        binding = ActivitySettingsTvBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupRecyclerView()
        observeViewModel()

        analytics.log(Analytics.Settings.Show())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The superclass handles the result first, then the same arguments go to the permission
        // handler.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
