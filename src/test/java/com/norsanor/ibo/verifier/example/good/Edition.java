package com.norsanor.ibo.verifier.example.good;

import java.util.List;

/**
 * Example persistent class with application identity (key class EditionKey) and the enum,
 * aggregated, aggregated-collection, virtual and multi-source mappings.
 */
public class Edition {
  private String isbn;
  private Color color;
  private Price price;
  private List prices;
  private String code;
  private String note;
  private String region;
}
