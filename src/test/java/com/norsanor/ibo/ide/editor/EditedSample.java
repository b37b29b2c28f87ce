package com.norsanor.ibo.ide.editor;

/**
 * Class described by the metadata files the editor tests write.
 */
public class EditedSample {
    private long id;
    private String name;
}
