/*
 * Round-trips a settings group through Java serialization. It checks that each setting keeps its
 * type string and value, and that the typed getters read the value according to that type.
 */
package ru.belrolia.reader3.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.belrolia.reader3.data.DataSettingGroup.DataSetting;
import ru.ixviria.main.ReaderApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReaderApplication.class)
public class DataSettingGroupTest {

	@Test
	public void aStoredGroupKeepsEachSettingsTypeAndValueAndTheValueParsesByItsType() throws Exception {
		// Two checkboxes, one holding "True" and one holding a word that is not a boolean literal,
		// and a selector whose type string lists its choices after "|".
		DataSettingGroup group = new DataSettingGroup("Общие", "Общие", "", new ArrayList<DataSetting>(Arrays.asList(
				new DataSetting("Черная тема", "Черная тема", "", "checkbox", "True"),
				new DataSetting("Скрывать верхнюю панель", "Скрывать верхнюю панель", "", "checkbox", "да"),
				new DataSetting("Размер шрифта", "Размер шрифта", "", "selector|Мелкий|Средний|Крупный", "Крупный"))));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The group is written inside an ArrayList and read back from the same bytes, so the group
		// and every setting in it must be serializable.
		new ObjectOutputStream(bytes).writeObject(new ArrayList<DataSettingGroup>(Arrays.asList(group)));
		@SuppressWarnings("unchecked")
		DataSettingGroup back = ((ArrayList<DataSettingGroup>) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject()).get(0);

		assertEquals("Общие", back.getId());
		// "True" with a capital letter reads as true, while "да" reads as false rather than
		// failing.
		assertTrue(back.settings.get(0).getBoolean());
		assertFalse(back.settings.get(1).getBoolean());
		assertEquals("selector|Мелкий|Средний|Крупный", back.settings.get(2).type);
		// The selector's value comes back as the chosen label itself, not as an index into the
		// choices.
		assertEquals("Крупный", back.settings.get(2).getString());
	}
}
