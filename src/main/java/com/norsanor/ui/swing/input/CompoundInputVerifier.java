/*
 * Combines several input verifiers into one. verify runs them in the order they were added and
 * stops at the first one that fails. With no verifiers added, it accepts every component.
 */
package com.norsanor.ui.swing.input;

import java.util.ArrayList;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

public class CompoundInputVerifier extends InputVerifier
{
    private ArrayList verifiers;

    public CompoundInputVerifier()
    {
        verifiers = new ArrayList();
    }

    public boolean verify(JComponent input)
    {
        // Short-circuits: once one verifier rejects the input, the verifiers after it are not
        // called.
        for (int index = 0; index < verifiers.size(); index++) {
            if (!((InputVerifier) verifiers.get(index)).verify(input))
                return false;
        }

        return true;
    }

    public void add(InputVerifier verifier) {
        verifiers.add(verifier);
    }

    public void remove(InputVerifier verifier) {
        verifiers.remove(verifier);
    }

    public void clear() {
        verifiers.clear();
    }
}
