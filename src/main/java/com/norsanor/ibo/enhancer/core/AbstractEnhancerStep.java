package com.norsanor.ibo.enhancer.core;

/**
 * Shared base for enhancer steps; adds no members of its own.
 */
public abstract class AbstractEnhancerStep implements EnhancerStep {

  /**
   * Creates a new AbstractEnhancerStep.
   */
  public AbstractEnhancerStep() {

  }

}
