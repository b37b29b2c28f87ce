package com.norsanor.ibo.schemagen.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norsanor.ibo.schemagen.Parameters;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

class CaseItemTest {

  @Test
  void comboBoxSelectsTheEntryOfTheSavedLevel() {
    // AdvancedPane selects a new item for the saved level and reads its value back on save
    JComboBox box = new JComboBox(new CaseComboBoxModel());
    box.setSelectedItem(new CaseItem(Parameters.CASE_LOWER));
    assertEquals(Parameters.CASE_LOWER, ((CaseItem) box.getSelectedItem()).getValue());
    assertEquals("Lower case", box.getSelectedItem().toString());
  }
}
