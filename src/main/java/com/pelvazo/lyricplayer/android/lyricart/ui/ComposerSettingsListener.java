/*
 * Routes composer panel events to the composer and its host activity. Actions are enabled unless
 * the host blocks them, and revert and cancel both discard changes.
 */
package com.pelvazo.lyricplayer.android.lyricart.ui;

final class ComposerSettingsListener implements ComposerListener {
	final LyricArtComposer composer;

	ComposerSettingsListener(LyricArtComposer composer1) {
		super();
		composer = composer1;
	}

	@Override
	public final boolean isActionEnabled() {
		return !composer.getHostActivity().isActionBlocked();
	}

	@Override
	public final void onActionStarted() {
		composer.getHostActivity().startAction();
	}

	@Override
	public final void onRevert() {
		composer.revertChanges();
	}

	@Override
	public final void onConfirm() {
		// The preview's current text offset is copied into the project style before applyChanges,
		// so that offset is part of what gets applied.
		composer.project.getStyle().setTextOffset(
				composer.getPreviewView().getTextOffset());
		composer.applyChanges();
	}

	@Override
	public final void onCancel() {
		composer.revertChanges();
	}
}
