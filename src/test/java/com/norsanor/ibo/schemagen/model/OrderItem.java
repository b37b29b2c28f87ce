package com.norsanor.ibo.schemagen.model;

import java.math.BigDecimal;

/** Element of Order.items; its metadata is in package.jdo. */
public class OrderItem {
  private int quantity;
  private BigDecimal price;
}
