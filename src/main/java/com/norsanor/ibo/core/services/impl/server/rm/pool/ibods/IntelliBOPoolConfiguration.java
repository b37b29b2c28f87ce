package com.norsanor.ibo.core.services.impl.server.rm.pool.ibods;

import java.io.Serializable;

/**
 * The pool configuration is a datastructure holding configuration values for
 * the IntelliBO pool management.
 * <br/><br/>
 * <p>Defaults: minimumSize=1, maximumSize=5, increaseSize=1, shrinkSize=1, loginDelay=0, shrinkFrequency=-1,
 * testOnAquireFrequency=-1, testOnReturnFrequency=-1</p>
 * <p>
 * The attributes you can configure in IntelliBO pools are:
 * </p>
 * <table border="0" cellpadding="6" cellspacing="2">
 *  <tr>
 *    <td><b>Attribute</b></td>  
 *    <td><b>Description</b></td>
 *  </tr>
 *  <tr>
 *    <td valign=top>minimumSize</td>
 *    <td valign=top>
 *     The minimum size of the pool
 *    </td>
 *  </tr>
 *  <tr>
 *    <td valign=top>maximumSize</td>
 *       <td valign=top>
 *     The maximum size the pool will grow to
 *    </td>
 *  </tr>
 *  <tr>
 *    <td valign=top>increaseSize</td>
 *    <td valign=top>
 *     The size with which the pool will increase each time incrementing
 *    </td>
 *  </tr>
 *  <tr>
 *    <td valign=top>shrinkSize</td>
 *    <td valign=top>
 *     The size with which the pool will shrink
 *    </td>
 *  </tr>
 *  <tr>
 *    <td valign=top>shrinkFrequency</td>
 *    <td valign=top>
 *     The interval at which the pool will shrink (by <code>shrinkSize</code> objects)
 *    </td>
 *  </tr>
 *  <tr>
 *    <td valign=top>loginDelay</td>
 *    <td valign=top>
 *     The delay between login/initialization attempts
 *    </td>
 *  </tr>
 *  <tr>
 *    <td valign=top>testOnAquireFrequency</td>
 *    <td valign=top>
 *     How often objects are tested before being returned from the pool
 *    </td>
 *  </tr>
 *  <tr>
 *    <td valign=top>testOnReturnFrequency</td>
 *    <td valign=top>
 *     How often objects are tested before being returned to the pool
 *    </td>
 *  </tr>
 *  <tr>
 *    <td valign=top>testStatement</td>
 *    <td valign=top>
 *     The statement to call when testing connections
 *    </td>
 *  </tr>
 *  <tr>
 *    <td valign=top>synchronizeJdbcDriver</td>
 *    <td valign=top>
 *     Set to true to synchronize all calls to the JDBC driver
 *    </td>
 *  </tr>
 * </table>
 */
public class IntelliBOPoolConfiguration implements Serializable
{
  private static final long serialVersionUID = -7316822930537755127L;

  public static final int DEFAULT_MINIMUM_SIZE = 1;
  public static final int DEFAULT_MAXIMUM_SIZE = 5;
  public static final int DEFAULT_INCREASE_SIZE = 1;
  public static final int DEFAULT_SHRINK_SIZE = 1;
  public static final int DEFAULT_LOGIN_DELAY = 0;
  /**
   * Only shrinkFrequency accepts -1 through its setter. The two test frequencies get -1 only as
   * the fallback for null or negative input.
   */
  public static final int DEFAULT_SHRINK_FREQUENCY = -1;
  public static final int DEFAULT_TEST_ON_AQUIRE_FREQUENCY = -1;
  public static final int DEFAULT_TEST_ON_RETURN_FREQUENCY = -1;

  /**
   * These fields have no initializer. The no-arg and Integer constructors fill in defaults, but
   * the copy constructor leaves them at 0 when given null.
   */
  private int minimumSize;
  private int maximumSize;
  private int increaseSize;
  private int shrinkSize;
  private int loginDelay;
  private int shrinkFrequency;
  
  private boolean synchronizeJdbcDriver=false;
  private String testStatement=null;
  /**
   * Only the copy constructor sets these two or testStatement; the other constructors keep
   * -1 and null.
   */
  private int testOnAquireFrequency = DEFAULT_TEST_ON_AQUIRE_FREQUENCY;
  private int testOnReturnFrequency = DEFAULT_TEST_ON_RETURN_FREQUENCY;

  public IntelliBOPoolConfiguration()
  {
    // All nulls, so every value takes its default, e.g. maximumSize 5 and synchronizeJdbcDriver
    // false.
    this(null, null, null, null, null, null, null, null);
  }

  public IntelliBOPoolConfiguration(Integer minimumSize, Integer maximumSize, Integer increaseSize, Integer shrinkSize, Integer loginDelay, Integer shrinkFrequency, Boolean aggressiveCloseConnection, Boolean synchronizeJdbcCalls)
  {
    this.minimumSize = getIntValue(minimumSize, DEFAULT_MINIMUM_SIZE);
    this.maximumSize = getIntValue(maximumSize, DEFAULT_MAXIMUM_SIZE);
    this.increaseSize = getIntValue(increaseSize, DEFAULT_INCREASE_SIZE);
    this.shrinkSize = getIntValue(shrinkSize, DEFAULT_SHRINK_SIZE);
    this.loginDelay = getIntValue(loginDelay, DEFAULT_LOGIN_DELAY);
    // getIntValue checks against 0, so any negative input here, -1 included, ends up as the
    // default -1.
    this.shrinkFrequency = getIntValue(shrinkFrequency, DEFAULT_SHRINK_FREQUENCY);
   
    this.synchronizeJdbcDriver = (synchronizeJdbcCalls != null ? synchronizeJdbcCalls.booleanValue() : false);
  }

  /**
   * Null and negative input both fall back to the default, while 0 is kept. For example,
   * getIntValue(-3, 5) returns 5 and getIntValue(0, 5) returns 0.
   */
  private int getIntValue(Integer input, int defaultValue)
  {
    if (input == null)
    {
      return defaultValue;
    }
    else
    {
      if (!checkValidInteger(input))
      {
        return defaultValue;
      }
    }
    return input.intValue();
  }

  public IntelliBOPoolConfiguration(IntelliBOPoolConfiguration other)
  {
    // A null source leaves every int at 0 and the flag false, not at the DEFAULT_ values.
    if (other != null)
    {
      this.minimumSize = other.getMinimumSize();
      this.maximumSize = other.getMaximumSize();
      this.increaseSize = other.getIncreaseSize();
      this.shrinkSize = other.getShrinkSize();
      this.loginDelay = other.getLoginDelay();
      this.shrinkFrequency = other.getShrinkFrequency();
      this.synchronizeJdbcDriver = other.isSynchronizeJdbcDriver();
      this.testStatement = other.getTestStatement();
      this.testOnAquireFrequency = other.getTestOnAquireFrequency();
      this.testOnReturnFrequency = other.getTestOnReturnFrequency();
    }
  }

  /**
   * Values are stored unchecked, so negatives or a minimum above the maximum pass through.
   * synchronizeJdbcDriver stays false.
   */
  public IntelliBOPoolConfiguration(int minimumSize, int maximumSize, int increaseSize, int shrinkSize, int loginDelay, int shrinkFrequency)
  {
    this.minimumSize = minimumSize;
    this.maximumSize = maximumSize;
    this.increaseSize = increaseSize;
    this.shrinkSize = shrinkSize;
    this.loginDelay = loginDelay;
    this.shrinkFrequency = shrinkFrequency;
  }

  public int getMinimumSize()
  {
    return this.minimumSize;
  }

  public void setMinimumSize(Integer newMinimumSize)
  {
    // Setters never throw. Invalid input silently becomes the default, e.g. setMinimumSize(-2)
    // gives 1. No setter compares minimum against maximum.
    this.minimumSize = (checkValidInteger(newMinimumSize) ? newMinimumSize.intValue() : DEFAULT_MINIMUM_SIZE);
  }

  public void setMaximumSize(Integer newMaximumSize)
  {
    this.maximumSize = (checkValidInteger(newMaximumSize) ? newMaximumSize.intValue() : DEFAULT_MAXIMUM_SIZE);
  }

  public int getMaximumSize()
  {
    return this.maximumSize;
  }

  public void setIncreaseSize(Integer newIncreaseSize)
  {
    this.increaseSize = (checkValidInteger(newIncreaseSize) ? newIncreaseSize.intValue() : DEFAULT_INCREASE_SIZE);
  }

  public int getIncreaseSize()
  {
    return this.increaseSize;
  }

  public void setShrinkSize(Integer newShrinkSize)
  {
    this.shrinkSize = (checkValidInteger(newShrinkSize) ? newShrinkSize.intValue() : DEFAULT_SHRINK_SIZE);
  }

  public int getShrinkSize()
  {
    return this.shrinkSize;
  }

 
  public void setLoginDelay(Integer newLoginDelay)
  {
    this.loginDelay = (checkValidInteger(newLoginDelay) ? newLoginDelay.intValue() : DEFAULT_LOGIN_DELAY);
  }

  public int getLoginDelay()
  {
    return this.loginDelay;
  }

  public void setShrinkFrequency(Integer newShrinkFrequency)
  {
    // This is the only setter whose floor is -1. setShrinkFrequency(-1) keeps -1, and
    // setShrinkFrequency(-2) falls back to the default, which is also -1.
    this.shrinkFrequency = (checkValidInteger(newShrinkFrequency, -1) ? newShrinkFrequency.intValue() : DEFAULT_SHRINK_FREQUENCY);
  }

  public int getShrinkFrequency()
  {
    return this.shrinkFrequency;
  }

  private boolean checkValidInteger(Integer i)
  {
    return checkValidInteger(i, 0);
  }

  /**
   * Null always counts as invalid, whatever minValue is.
   */
  private boolean checkValidInteger(Integer i, int minValue)
  {
    return (i != null) && (i.intValue() >= minValue);
  }

  public boolean isSynchronizeJdbcDriver()
  {
    return this.synchronizeJdbcDriver;
  }

  public void setSynchronizeJdbcDriver(boolean synchronizeJdbcCalls)
  {
    this.synchronizeJdbcDriver = synchronizeJdbcCalls;
  }
  
  public int getTestOnAquireFrequency()
  {
    return testOnAquireFrequency;
  }

  public void setTestOnAquireFrequency(Integer newTestOnAquireFrequency)
  {
    this.testOnAquireFrequency = (checkValidInteger(newTestOnAquireFrequency) ? newTestOnAquireFrequency.intValue() : DEFAULT_TEST_ON_AQUIRE_FREQUENCY);
  }

  public int getTestOnReturnFrequency()
  {
    return testOnReturnFrequency;
  }

  public void setTestOnReturnFrequency(Integer newTestOnReturnFrequency)
  {
    this.testOnReturnFrequency = (checkValidInteger(newTestOnReturnFrequency) ? newTestOnReturnFrequency.intValue() : DEFAULT_TEST_ON_RETURN_FREQUENCY);
  }

  public String getTestStatement()
  {
    return testStatement;
  }

  public void setTestStatement(String testStatement)
  {
    this.testStatement = testStatement;
  }

}
