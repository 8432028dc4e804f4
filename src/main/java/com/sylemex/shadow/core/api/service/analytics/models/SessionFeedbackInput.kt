/*
 * Collects a feedback rating and optional issue details through a Builder, then flattens them into
 * a string-keyed map for analytics. The Builder starts from a fixed origin, each setter returns
 * the same Builder so calls chain, and build chooses by origin which values reach the private
 * constructor. USER_MENU keeps only the origin status, rating and comment. END_SESSION also
 * carries the three issue categories as their toString text, free-text other issues and the
 * dismissed flag. toMap always writes origin and rating and adds every other field only when it is
 * non-null.
 */
package com.sylemex.shadow.core.api.service.analytics.models

/**
 * Session feedback data; [toMap] gives its key/value form.
 */
class SessionFeedbackInput private constructor(
    val origin: String,
    val rating: Int,
    private val comment: String? = null,
    private val videoIssues: String? = null,
    private val audioIssues: String? = null,
    private val inputIssues: String? = null,
    private val otherIssues: String? = null,
    private val dismissed: Boolean? = null
) {
    /**
     * Issue keys are shorter than the field names, so videoIssues is stored under "video".
     * Example: USER_MENU with rating 4 and no comment gives {"origin"="MENU_FEEDBACK",
     * "rating"=4}.
     */
    fun toMap(): Map<String, Any> {
        return mutableMapOf<String, Any>().apply {
            put("origin", origin)
            put("rating", rating)
            comment?.let { put("comment", it) }
            videoIssues?.let { put("video", it) }
            audioIssues?.let { put("audio", it) }
            inputIssues?.let { put("input", it) }
            otherIssues?.let { put("other", it) }
            dismissed?.let { put("dismissed", it) }
        }
    }

    /**
     * status, not the enum name, is the value stored as origin in the map.
     */
    enum class Origin(val status: String) {
        END_SESSION("END_SESSION_FEEDBACK"),
        USER_MENU("MENU_FEEDBACK")
    }

    /**
     * The origin passed here is never reassigned in this class, so it alone decides which branch
     * build takes.
     */
    class Builder(private var origin: Origin) {
        private var rating: Int = 0
        private var videoIssues: IssueCategory.Video? = null
        private var audioIssues: IssueCategory.Audio? = null
        private var inputIssues: IssueCategory.Input? = null
        private var otherIssues: String? = null
        private var comment: String? = null
        /**
         * Starts true, and only rating() clears it. An END_SESSION build with no rating call
         * therefore yields rating 0 and dismissed true.
         */
        private var dismissed: Boolean = true

        /**
         * Calling this with 0 still marks the feedback as not dismissed, so an explicit zero
         * differs from no rating at all.
         */
        fun rating(rating: Int) = apply {
            this.rating = rating
            this.dismissed = false
        }

        fun videoIssues(videoIssues: IssueCategory.Video) = apply { this.videoIssues = videoIssues }
        fun audioIssues(audioIssues: IssueCategory.Audio) = apply { this.audioIssues = audioIssues }
        fun inputIssues(inputIssues: IssueCategory.Input) = apply { this.inputIssues = inputIssues }
        fun otherIssues(otherIssues: String) = apply { this.otherIssues = otherIssues }
        fun comment(comment: String) = apply { this.comment = comment }


        /**
         * The else branch covers END_SESSION. For USER_MENU, any issues or dismissed state set on
         * the Builder are dropped and never appear in toMap.
         */
        fun build(): SessionFeedbackInput {
            return when (origin) {
                Origin.USER_MENU -> SessionFeedbackInput(
                    origin = origin.status,
                    rating = rating,
                    comment = comment
                )
                else -> SessionFeedbackInput(
                    origin = origin.status,
                    rating = rating,
                    videoIssues = videoIssues?.toString(),
                    audioIssues = audioIssues?.toString(),
                    inputIssues = inputIssues?.toString(),
                    otherIssues = otherIssues,
                    comment = comment,
                    dismissed = dismissed
                )
            }
        }
    }

    /**
     * Each subclass holds flags that default to false. Its toString passes every flag with its
     * label to appendIf in declaration order, and build stores that text as the issue value.
     */
    sealed class IssueCategory {
        data class Input(
            private val mouse: Boolean = false,
            private val keyboard: Boolean = false,
            private val gameController: Boolean = false,
            private val microphone: Boolean = false,
            private val headset: Boolean = false,
            private val other: Boolean = false
        ) : IssueCategory() {
            override fun toString(): String {
                return StringBuilder()
                    .appendIf("mouse", mouse)
                    .appendIf("keyboard", keyboard)
                    .appendIf("gameController", gameController)
                    .appendIf("microphone", microphone)
                    .appendIf("headset", headset)
                    .appendIf("other", other)
                    .toString()
            }
        }

        data class Audio(
            private val quality: Boolean = false,
            private val stuttering: Boolean = false,
            private val lag: Boolean = false,
            private val other: Boolean = false
        ) : IssueCategory() {
            override fun toString(): String {
                return StringBuilder()
                    .appendIf("quality", quality)
                    .appendIf("stuttering", stuttering)
                    .appendIf("lag", lag)
                    .appendIf("other", other)
                    .toString()
            }
        }

        class Video(
            private val quality: Boolean = false,
            private val stuttering: Boolean = false,
            private val lag: Boolean = false,
            private val resolution: Boolean = false,
            private val other: Boolean = false
        ) : IssueCategory() {
            /**
             * Video adds a resolution flag that Audio lacks and otherwise builds its text in the
             * same label order.
             */
            override fun toString(): String {
                return StringBuilder()
                    .appendIf("quality", quality)
                    .appendIf("stuttering", stuttering)
                    .appendIf("lag", lag)
                    .appendIf("resolution", resolution)
                    .appendIf("other", other)
                    .toString()
            }
        }
    }
}
