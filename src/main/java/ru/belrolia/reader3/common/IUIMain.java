package ru.belrolia.reader3.common;

/**
 * The main screen view of ActivityMain: Ui_Pager (phones, portrait tablets) or UiMain (landscape
 * tablets). Pages: 0 left menu, 1 article list, 2 right panel.
 */
public interface IUIMain {
	void selectBack();

	void selectNext();

	void Refresh();

	void SettingChange();

	boolean IsMenuView();

	void Snap();

	void SetReporter(boolean rep);

	Integer getSelectedPage();
}
