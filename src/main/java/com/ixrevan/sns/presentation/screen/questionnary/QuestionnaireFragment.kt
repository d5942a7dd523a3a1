/*
 * Builds the questionnaire screen from the view model's Form and keeps the answers in the field
 * objects, not in the view model. Each Form that is emitted makes showForm rebuild both the
 * container and the fields list. answers() then folds every AnswerBinder over form.answers into
 * the Questionnaire that is saved as the draft or sent by submit. A file field calls pickFile,
 * which stores the waiting item id in the view model before launching the picker. The uploaded
 * document comes back through attached to the field whose value matches that id.
 */
package com.ixrevan.sns.presentation.screen.questionnary

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ixrevan.sns.R
import com.ixrevan.sns.camera.photo.presentation.SNSPhotoDocumentPickerActivity
import com.ixrevan.sns.core.android.PickerLifecycleObserver
import com.ixrevan.sns.core.common.NavigationHost
import com.ixrevan.sns.core.data.model.Document
import com.ixrevan.sns.core.data.model.DocumentResult
import com.ixrevan.sns.core.data.model.DocumentType
import com.ixrevan.sns.core.data.model.IdentitySide
import com.ixrevan.sns.core.form.model.FieldType
import com.ixrevan.sns.core.form.model.Questionnaire
import com.ixrevan.sns.core.form.model.QuestionRules
import com.ixrevan.sns.core.form.model.QuestionnaireItem
import com.ixrevan.sns.core.form.model.SelectOption
import com.ixrevan.sns.core.ui.BaseViewModelFragment
import com.ixrevan.sns.core.ui.country.CountrySelector
import com.ixrevan.sns.presentation.screen.questionnary.fields.AnswerBinder
import com.ixrevan.sns.presentation.screen.questionnary.fields.AnswerValue
import com.ixrevan.sns.presentation.screen.questionnary.fields.CheckBoxField
import com.ixrevan.sns.presentation.screen.questionnary.fields.CheckGroupFieldController
import com.ixrevan.sns.presentation.screen.questionnary.fields.DateQuestionField
import com.ixrevan.sns.presentation.screen.questionnary.fields.DateTimeQuestionField
import com.ixrevan.sns.presentation.screen.questionnary.fields.DropdownViewHolder
import com.ixrevan.sns.presentation.screen.questionnary.fields.IdDocQuestionField
import com.ixrevan.sns.presentation.screen.questionnary.fields.IdDocsField
import com.ixrevan.sns.presentation.screen.questionnary.fields.InfoViewHolder
import com.ixrevan.sns.presentation.screen.questionnary.fields.LimitedTextQuestionField
import com.ixrevan.sns.presentation.screen.questionnary.fields.PhoneFieldViewHolder
import com.ixrevan.sns.presentation.screen.questionnary.fields.RadioQuestionField
import com.ixrevan.sns.presentation.screen.questionnary.fields.TextQuestionField

/**
 * The questionnaire step: one field per item of the applicant's questionnaire, section by
 * section, filled from the draft or the stored answers. Submit checks every field, so all errors
 * show at once, and sends the answers only when none is left. A file field takes a picture from
 * the document camera, uploaded as one of the step.
 */
internal class QuestionnaireFragment : BaseViewModelFragment<QuestionnaireViewModel>() {

    /**
     * The factory gets this fragment as the saved-state owner and its arguments as default args,
     * so the view model's SavedStateHandle starts from the same bundle that newInstance sets.
     */
    override val viewModel: QuestionnaireViewModel by viewModels {
        QuestionnaireViewModelFactory(this, serviceLocator, arguments)
    }

    override val layoutId: Int = R.layout.sns_fragment_questionnaire

    /** The fields on screen, in the questionnaire's order. */
    private val fields = mutableListOf<AnswerValue>()

    /**
     * Null until the view model's first load has posted a Form; answers() returns null in that
     * case, so onSaveInstanceState and submit do nothing.
     */
    private val form: QuestionnaireViewModel.Form? get() = viewModel.form.value

    /**
     * Created in onCreate; the field views that call pickFile only exist after onViewCreated, so
     * the picker is always ready by then.
     */
    private lateinit var picker: PickerLifecycleObserver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        picker = PickerLifecycleObserver(requireActivity().activityResultRegistry)
        // The result callback hands the picked DocumentResult to viewModel.attach, which uploads
        // it for pendingFileField; null data or a missing extra is ignored.
        picker.register(PickerLifecycleObserver.Request(
            REQUEST_FILE,
            intentProducer = { Intent(context, SNSPhotoDocumentPickerActivity::class.java).putExtras(it) },
        ) { data ->
            @Suppress("DEPRECATION")
            data?.getParcelableExtra<DocumentResult>(SNSPhotoDocumentPickerActivity.EXTRA_RESULT)?.let { viewModel.attach(it) }
        })
        lifecycle.addObserver(picker)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // LiveData replays the current Form to a new view, so the fields are rebuilt and restored
        // from form.answers whenever the view is re-created.
        viewModel.form.observe(viewLifecycleOwner) { showForm(view, it) }
        viewModel.loading.observe(viewLifecycleOwner) { (activity as? NavigationHost)?.showProgress(it) }
        // The event is consumed once, and the step then finishes with the document from the
        // arguments that newInstance put there.
        viewModel.successEvent.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { finishWithDocument(requireArguments().getParcelable(ARG_DOCUMENT)!!) }
        }
        // The match is on the field's value against the item id that pickFile stored. A
        // single-file field replaces its document and a multi-file field appends one. Any other
        // match, or none, drops the upload.
        viewModel.attached.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { (itemId, doc) ->
                when (val field = fields.firstOrNull { it.value == itemId }) {
                    is IdDocQuestionField -> field.setIdDoc(doc)
                    is IdDocsField -> field.addDocuments(listOf(doc))
                }
            }
        }
        view.findViewById<View>(R.id.sns_questionnaire_submit).setOnClickListener { submit() }
    }

    /**
     * Puts the error's message into the form's error line below the fields.
     */
    override fun showError(error: Throwable) {
        requireView().findViewById<TextView>(R.id.sns_questionnaire_error).text = error.message
    }

    /**
     * The draft lives in the view model's SavedStateHandle, so a view model built again after
     * process death starts from it instead of the server's answers. Before the Form arrives
     * answers() is null and the draft is left unchanged.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        answers()?.let { viewModel.draft = it }
    }

    private fun showForm(view: View, form: QuestionnaireViewModel.Form) {
        view.findViewById<TextView>(R.id.sns_questionnaire_title).text = form.definition.title
        view.findViewById<TextView>(R.id.sns_questionnaire_description).text = form.definition.desc
        val container = view.findViewById<LinearLayout>(R.id.sns_questionnaire_fields)
        // The container and the field list are cleared together so each view in the container has
        // exactly one entry; without this a second Form would add its fields after the old ones.
        container.removeAllViews()
        fields.clear()
        form.definition.sections.orEmpty().forEach { section ->
            val sectionId = section.id.orEmpty()
            // The section's title and text head its fields.
            val heading = QuestionnaireItem(sectionId, section.title, section.desc, null, false, null, null, null)
            // The heading is wrapped in an info field so it sits in the fields list in order,
            // ahead of its section's items.
            fields += InfoViewHolder(QuestionField(heading, sectionId), inflate(container, R.layout.sns_questionnaire_field_info), null) {}
            section.items.orEmpty().forEach { fields += createField(container, it, sectionId, form) }
        }
        // Runs only after every field exists, and only fields that implement AnswerBinder read
        // form.answers.
        fields.filterIsInstance<AnswerBinder>().forEach { it.restore(form.answers) }
    }

    // The item's type picks its field; a type that the module does not know shows as text.
    private fun createField(container: LinearLayout, item: QuestionnaireItem, sectionId: String, form: QuestionnaireViewModel.Form): AnswerValue {
        val field = QuestionField(item, sectionId)
        fun view(layout: Int) = inflate(container, layout)
        // Matches item.type against the enum constant names exactly: "text" gives FieldType.text,
        // while "Text" or a missing type gives null and takes the last branch.
        return when (FieldType.values().firstOrNull { it.name == item.type }) {
            // A text with a rule gets its keyboard and length limit.
            FieldType.text -> if (QuestionRules.getRule(item) == null) {
                TextQuestionField(field, view(R.layout.sns_questionnaire_field_text), null) {}
            } else {
                LimitedTextQuestionField(field, view(R.layout.sns_questionnaire_field_limited_text), null) {}
            }
            // A text area always uses the limited layout, whether or not its item has a rule.
            FieldType.textArea -> LimitedTextQuestionField(field, view(R.layout.sns_questionnaire_field_limited_text), null) {}
            // The phone field gets its own QuestionField carrying the Form's config and countries,
            // which the shared field built above lacks.
            FieldType.phone -> PhoneFieldViewHolder(
                QuestionField(item, sectionId, country = PhoneCountry(form.config, form.countries)),
                view(R.layout.sns_questionnaire_field_phone), null
            ) {}
            FieldType.date -> DateQuestionField(field, view(R.layout.sns_questionnaire_field_date), null) {}
            FieldType.dateTime -> DateTimeQuestionField(field, view(R.layout.sns_questionnaire_field_date_time), null) {}
            // Yes/no items are wrapped in QuestionnaireModels.QuestionnaireItem, the QuestionField
            // subclass the check group takes.
            FieldType.bool -> CheckGroupFieldController(
                QuestionnaireModels.QuestionnaireItem(item, sectionId), view(R.layout.sns_questionnaire_field_check_group), null
            ) {}
            FieldType.select -> RadioQuestionField(field, view(R.layout.sns_questionnaire_field_radio), null) {}
            FieldType.selectDropdown -> dropdown(field, view(R.layout.sns_questionnaire_field_dropdown))
            // The countries are the options: the code is the answer, the name is shown.
            FieldType.countrySelect -> dropdown(
                QuestionField(item.copy(options = CountrySelector.Country.fromMap(form.countries.countries.orEmpty()).map { SelectOption(it.code, it.name) }), sectionId),
                view(R.layout.sns_questionnaire_field_dropdown)
            )
            FieldType.multiSelect -> CheckBoxField(field, view(R.layout.sns_questionnaire_field_multi_select), null) {}
            // The remove icon drops the file from the field.
            FieldType.fileAttachment -> {
                lateinit var file: IdDocQuestionField
                // The lateinit lets the remove callback refer to the field it is passed to; when
                // invoked it clears the single document and ignores both arguments.
                file = IdDocQuestionField(field, view(R.layout.sns_questionnaire_field_file), ::pickFile, { _, _ -> file.setIdDoc(null) }, null) {}
                file
            }
            FieldType.multiFileAttachments -> {
                lateinit var files: IdDocsField
                // The remove callback drops only the document whose image id it receives.
                files = IdDocsField(field, view(R.layout.sns_questionnaire_field_files), ::pickFile, { _, imageId -> files.removeDocuments(listOf(imageId)) }, null) {}
                files
            }
            null ->
                InfoViewHolder(field, view(R.layout.sns_questionnaire_field_info), null) {}
        }
    }

    private fun dropdown(field: QuestionField, view: View): DropdownViewHolder {
        lateinit var holder: DropdownViewHolder
        // The dialog lists each option's toString(), and the tapped index goes back to this same
        // holder, which is why the holder is lateinit. Options are read from item.data when
        // clicked, so for countrySelect the copied item's countries are the ones shown.
        holder = DropdownViewHolder(field, view, null, {}) { item ->
            val options = item.data.options.orEmpty()
            MaterialAlertDialogBuilder(requireContext())
                .setItems(options.map { it.toString() }.toTypedArray()) { _, index -> holder.onIndexSelected(index) }
                .show()
        }
        return holder
    }

    private fun pickFile(itemId: String) {
        // The item id is stored before launching because the result arrives in a separate
        // callback. It sits in the SavedStateHandle, so it outlives a re-created activity while
        // the camera is open.
        viewModel.pendingFileField = itemId
        val intent = SNSPhotoDocumentPickerActivity.createIntent(
            requireContext(), null, DocumentType.QUESTIONNAIRE, IdentitySide.Front, serviceLocator.commonSettings, false
        )
        // Launched under REQUEST_FILE, the request registered in onCreate.
        picker.launch(REQUEST_FILE, intent)
    }

    /**
     * The view is inflated without attaching so it gets the container's layout params, then added
     * by hand so fields stay in creation order.
     */
    private fun inflate(container: LinearLayout, layout: Int): View =
        layoutInflater.inflate(layout, container, false).also { container.addView(it) }

    /** The fields' answers over the ones the screen started from; null before the questionnaire is shown. */
    private fun answers(): Questionnaire? =
        form?.let { form -> fields.filterIsInstance<AnswerBinder>().fold(form.answers) { wip, field -> field.applyTo(wip) } }

    private fun submit() {
        // Every field checks itself (and shows its error) before the result is read.
        val valid = fields.map { it.isValid != false }.all { it }
        // A field whose isValid is null counts as valid. For example, results true, null, false
        // map to true, true, false, so nothing is sent.
        if (valid) answers()?.let { viewModel.submit(it) }
    }

    companion object {
        /**
         * ARG_DOCUMENT is the key newInstance writes and the success handler reads; REQUEST_FILE
         * ties the registered picker request to the launch in pickFile.
         */
        private const val ARG_DOCUMENT = "document"
        private const val REQUEST_FILE = "questionnaire_file"

        /**
         * The document given here is handed back unchanged when the step finishes.
         */
        fun newInstance(document: Document) = QuestionnaireFragment().apply { arguments = bundleOf(ARG_DOCUMENT to document) }
    }
}
