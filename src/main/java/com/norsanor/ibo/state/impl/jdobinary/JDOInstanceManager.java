package com.norsanor.ibo.state.impl.jdobinary;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.conf.ConfigurationService;
import com.norsanor.ibo.conf.QueryConfiguration;
import com.norsanor.ibo.core.DatastoreOID;
import com.norsanor.ibo.core.Int2ObjectMap;
import com.norsanor.ibo.core.services.ThreadSynchronizationService;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFactory;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroup;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroupElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFetchGroupMetadata;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLSelectPartImpl;
import com.norsanor.ibo.exception.LockException;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.HiddenField;
import com.norsanor.ibo.mapping.Mapping;
import com.norsanor.ibo.mapping.ReferenceMapping;
import com.norsanor.ibo.mapping.fetchplan.FetchGroupService;
import com.norsanor.ibo.mapping.fetchplan.IBOFetchPlan;
import com.norsanor.ibo.mapping.fetchplan.JDOFetchGroupDescriptor;
import com.norsanor.ibo.mapping.fetchplan.impl.FetchGroupMetadataImpl;
import com.norsanor.ibo.state.InstanceManager;
import com.norsanor.ibo.state.State;
import com.norsanor.ibo.state.StateTransition;
import com.norsanor.ibo.state.TemporaryObjectId;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.jdo.PersistenceManager;
import javax.jdo.spi.Detachable;
import javax.jdo.spi.PersistenceCapable;
import javax.jdo.spi.StateManager;

/**
 * The JDO state manager of one managed instance.
 * <p>
 * Field values are kept by field number. Non-negative numbers are the fields of the instance: a
 * loaded value lives in the instance itself and is read through jdoProvideField and written
 * through jdoReplaceField. Negative numbers are hidden fields (type info, lock value, hidden key
 * columns), which the instance does not have, so their values are kept here. A field that has
 * been changed, and every loaded collection or map, is held by a JDOFieldManager with its initial
 * and current value, so that changes made inside a collection are found as well.
 * <p>
 * Whether a field is loaded is recorded apart from its value, so setLoaded(n, false) keeps a
 * hidden value. An unloaded field is loaded on demand through the data store of the persistence
 * manager, while the instance is persistent, neither new nor deleted. The State objects are pure;
 * this manager makes the state transitions and their side effects on writes.
 */
public class JDOInstanceManager implements InstanceManager, StateManager {

  /**
   * No field is being replaced.
   */
  private static final int NO_FIELD = Integer.MIN_VALUE;

  private JDOInstanceManagerFactory m_factory;

  private PersistenceCapable m_pc;

  private PersistenceManager m_pm;

  private Object m_oid;

  private State m_state;

  /**
   * The flags handed to the instance through replacingFlags. Instances made by jdoNewInstance and
   * jdoReplaceStateManager start with LOAD_REQUIRED.
   */
  private byte m_dfgFlag = PersistenceCapable.LOAD_REQUIRED;

  /**
   * True while the managed instance points at this manager. Only then may its fields be provided
   * and replaced.
   */
  private boolean m_managing;

  /**
   * Field number to raw value (hidden fields) or JDOFieldManager.
   */
  private Map m_fields = new HashMap();

  /**
   * Field numbers of the loaded fields.
   */
  private Set m_loaded = new HashSet();

  private int m_replacingField = NO_FIELD;

  private Object m_replacingValue;

  private Object m_providedValue;

  public JDOInstanceManager(final JDOInstanceManagerFactory factory) {
    m_factory = factory;
  }

  /**
   * Binds the instance; the factory makes this manager its state manager at the same time.
   */
  public void setManagedInstance(final Object instance) {
    m_pc = (PersistenceCapable) instance;
    m_managing = true;
  }

  public Object getManagedInstance() {
    return m_pc;
  }

  public void setPersistenceManager(final PersistenceManager pm) {
    m_pm = pm;
  }

  public PersistenceManager getPersistenceManager() {
    return m_pm;
  }

  // ---------------------------------------------------------------------
  // object id
  // ---------------------------------------------------------------------

  /**
   * Without an id set, an instance with application identity gets one built from its primary key
   * fields, which is kept from then on. The instance itself is never asked, because its
   * jdoGetObjectId asks this manager.
   */
  public Object getObjectId() {
    if (m_oid == null && m_pc != null && m_managing) {
      Object oid = m_pc.jdoNewObjectIdInstance();
      if (oid != null) {
        m_pc.jdoCopyKeyFieldsToObjectId(oid);
        m_oid = oid;
      }
    }
    return m_oid;
  }

  /**
   * Sets the id and takes over its key fields as loaded values: the hidden key fields of a
   * datastore id, the primary key fields of an application id. A temporary id has no key fields.
   */
  public Object setObjectId(final Object objectId) {
    m_oid = objectId;
    copyKeyFields(objectId);
    return m_oid;
  }

  private void copyKeyFields(final Object oid) {
    if (oid == null || oid instanceof TemporaryObjectId) {
      return;
    }
    if (oid instanceof DatastoreOID) {
      Int2ObjectMap keyFields = ((DatastoreOID) oid).m_oidFields;
      for (Int2ObjectMap.KeyIterator it = keyFields.keyIterator(); it.hasNext();) {
        int fieldNumber = it.next();
        setField(fieldNumber, keyFields.get(fieldNumber), false);
      }
    } else if (m_pc != null && m_managing) {
      m_pc.jdoCopyKeyFieldsFromObjectId(new KeyFieldConsumer(), oid);
    }
  }

  // ---------------------------------------------------------------------
  // field store
  // ---------------------------------------------------------------------

  public void setField(final int field, final Object value, final boolean makeDirty) {
    Integer key = new Integer(field);
    Object entry = m_fields.get(key);
    if (makeDirty) {
      JDOFieldManager fm;
      if (entry instanceof JDOFieldManager) {
        fm = (JDOFieldManager) entry;
        fm.setCurrentValue(value);
      } else {
        Object initial = m_loaded.contains(key) ? currentValue(field) : null;
        fm = new JDOFieldManager(initial, value);
      }
      fm.setDirty(true);
      m_fields.put(key, fm);
    } else {
      storeClean(field, value);
    }
    m_loaded.add(key);
    replaceField(field, value);
  }

  public Object getField(final int field, final boolean loadIfPossible) {
    Integer key = new Integer(field);
    if (loadIfPossible && !m_loaded.contains(key)) {
      loadField(field);
    }
    Object entry = m_fields.get(key);
    if (field < 0) {
      return entry instanceof JDOFieldManager ? ((JDOFieldManager) entry).getCurrentValue() : entry;
    }
    if (!m_loaded.contains(key)) {
      return null;
    }
    if (m_managing) {
      return provideField(field);
    }
    return entry instanceof JDOFieldManager ? ((JDOFieldManager) entry).getCurrentValue() : null;
  }

  public Object getOriginalField(final int field, final boolean loadIfPossible) {
    if (loadIfPossible && !isLoaded(field)) {
      loadField(field);
    }
    Object entry = m_fields.get(new Integer(field));
    if (entry instanceof JDOFieldManager) {
      return ((JDOFieldManager) entry).getInitialValue();
    }
    return getField(field, false);
  }

  public boolean isLoaded(final int field) {
    return m_loaded.contains(new Integer(field));
  }

  /**
   * Only the loaded mark changes; a kept value stays.
   */
  public void setLoaded(final int field, final boolean state) {
    if (state) {
      m_loaded.add(new Integer(field));
    } else {
      m_loaded.remove(new Integer(field));
    }
  }

  public Object unloadField(final int field) {
    Object value = getField(field, false);
    Integer key = new Integer(field);
    m_fields.remove(key);
    m_loaded.remove(key);
    return value;
  }

  public boolean isDirty(final int field) {
    Object entry = m_fields.get(new Integer(field));
    return entry instanceof JDOFieldManager && ((JDOFieldManager) entry).isDirty();
  }

  /**
   * Marks the field dirty with its current value, which also makes it loaded.
   */
  public void setDirty(final int field) {
    Integer key = new Integer(field);
    Object entry = m_fields.get(key);
    JDOFieldManager fm;
    if (entry instanceof JDOFieldManager) {
      fm = (JDOFieldManager) entry;
    } else {
      Object value = currentValue(field);
      fm = new JDOFieldManager(value, value);
      m_fields.put(key, fm);
    }
    fm.setDirty(true);
    m_loaded.add(key);
  }

  /**
   * keepUnsaved: every changed field gets its initial value back and stays loaded. Otherwise all
   * fields become unloaded.
   */
  public void rollbackFields(final boolean keepUnsaved) {
    if (!keepUnsaved) {
      clearFields();
      return;
    }
    for (Iterator it = new ArrayList(m_fields.entrySet()).iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      if (entry.getValue() instanceof JDOFieldManager) {
        int field = ((Integer) entry.getKey()).intValue();
        setField(field, ((JDOFieldManager) entry.getValue()).getInitialValue(), false);
      }
    }
  }

  /**
   * keepData: the current values become the clean values. Otherwise all fields become unloaded.
   */
  public void commitFields(final boolean keepData) {
    if (!keepData) {
      clearFields();
      return;
    }
    for (Iterator it = new ArrayList(m_fields.entrySet()).iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      if (entry.getValue() instanceof JDOFieldManager) {
        int field = ((Integer) entry.getKey()).intValue();
        Object current = field >= 0 && m_managing && isLoaded(field)
            ? provideField(field)
            : ((JDOFieldManager) entry.getValue()).getCurrentValue();
        storeClean(field, current);
      }
    }
  }

  /**
   * The entry of a loaded field as kept: the raw value of a hidden field, its JDOFieldManager, or
   * LD when the value lives in the instance. Null for an unloaded field.
   */
  public Object getFieldInternal(final int field) {
    Integer key = new Integer(field);
    if (!m_loaded.contains(key)) {
      return null;
    }
    Object entry = m_fields.get(key);
    if (entry == null && field >= 0) {
      return LD;
    }
    return entry;
  }

  /**
   * The entries of all loaded fields, keyed by Integer field number, as getFieldInternal gives
   * them.
   */
  public Map getFieldsInternal() {
    Map result = new HashMap();
    for (Iterator it = m_loaded.iterator(); it.hasNext();) {
      Integer key = (Integer) it.next();
      result.put(key, getFieldInternal(key.intValue()));
    }
    return result;
  }

  /**
   * All fields become unloaded; the key fields of the object id are taken over again.
   */
  public void clearFields() {
    m_fields.clear();
    m_loaded.clear();
    copyKeyFields(m_oid);
  }

  // ---------------------------------------------------------------------
  // state
  // ---------------------------------------------------------------------

  public void setState(final State state) {
    m_state = state;
  }

  public State getState() {
    return m_state;
  }

  public void stateTransition(final byte event) {
    m_state = m_state.stateTransition(event);
  }

  public void setDefaultFetchGroupFlag(final byte flag) {
    m_dfgFlag = flag;
  }

  public byte getDefaultFetchGroupFlag() {
    return m_dfgFlag;
  }

  public void close() {
    if (D.debugIBO_STATE) {
      D.debug("IBO.STATE", "closing instance manager for oid=" + m_oid);
    }
    m_fields.clear();
    m_loaded.clear();
    m_managing = false;
    m_pm = null;
  }

  // ---------------------------------------------------------------------
  // internals
  // ---------------------------------------------------------------------

  /**
   * Keeps a value as loaded and unchanged. Collections and maps get a JDOFieldManager with a copy
   * of the value as baseline, so that later changes inside them make the field dirty.
   */
  private void storeClean(final int field, final Object value) {
    Integer key = new Integer(field);
    if (value instanceof Collection || value instanceof Map) {
      m_fields.put(key, new JDOFieldManager(value, value));
    } else if (field < 0) {
      m_fields.put(key, value);
    } else {
      m_fields.remove(key);
    }
  }

  /**
   * The value a field has now: kept for hidden fields, read from the instance otherwise.
   */
  private Object currentValue(final int field) {
    if (field < 0) {
      Object entry = m_fields.get(new Integer(field));
      return entry instanceof JDOFieldManager ? ((JDOFieldManager) entry).getCurrentValue() : entry;
    }
    if (m_managing) {
      return provideField(field);
    }
    Object entry = m_fields.get(new Integer(field));
    return entry instanceof JDOFieldManager ? ((JDOFieldManager) entry).getCurrentValue() : null;
  }

  private Object provideField(final int field) {
    m_providedValue = null;
    m_pc.jdoProvideField(field);
    Object value = m_providedValue;
    m_providedValue = null;
    return value;
  }

  private void replaceField(final int field, final Object value) {
    if (field < 0 || !m_managing || m_pc == null) {
      return;
    }
    m_replacingField = field;
    m_replacingValue = value;
    try {
      m_pc.jdoReplaceField(field);
    } finally {
      m_replacingField = NO_FIELD;
      m_replacingValue = null;
    }
  }

  /**
   * A value the instance hands over; a changed field learns its current value from it.
   */
  private void provided(final int field, final Object value) {
    m_providedValue = value;
    Object entry = m_fields.get(new Integer(field));
    if (entry instanceof JDOFieldManager) {
      ((JDOFieldManager) entry).setCurrentValue(value);
    }
  }

  private Object replacing(final int field) {
    if (field == m_replacingField) {
      return m_replacingValue;
    }
    Object entry = m_fields.get(new Integer(field));
    return entry instanceof JDOFieldManager ? ((JDOFieldManager) entry).getCurrentValue() : entry;
  }

  private boolean isLoadable() {
    return m_pc != null && m_managing && m_state != null && m_state.isPersistent()
        && !m_state.isNew() && !m_state.isDeleted();
  }

  /**
   * Loads an unloaded field from the data store. A field of the default fetch group, and a hidden
   * field, loads the default fetch group (every select also reads the key, lock and type
   * columns); any other field is loaded alone. The load fetch group of the field is added, and the
   * groups of the fetch plan as configured by loadfields-apply-fetchplan.
   */
  private void loadField(final int field) {
    if (!isLoadable()) {
      return;
    }
    Class pcc = m_pc.getClass();
    ClassMappingService cms = m_factory.getMappingService().getClassMapping(pcc);
    Mapping mapping = field >= 0 ? cms.getMappingForFieldNumber(field) : null;
    if (mapping != null && mapping.isTransactional()) {
      return;
    }
    FetchGroupService fgs = m_factory.getFetchGroupService();
    QueryConfiguration qc = m_factory.getConfigurationService().getQueryConfiguration();
    IBOFetchPlan plan = qc.getFetchPlan();
    IQLFactory iqlFactory = new IQLFactory(pcc);
    IQLFetchGroupMetadata metadata = fgs;
    Set groups = new LinkedHashSet();

    if (mapping == null || mapping.isDefaultFetchGroup()) {
      groups.add(FetchGroupService.FETCH_GROUP_DEFAULT);
    } else {
      IQLNavigation navigation = iqlFactory.getNavigation(iqlFactory.getFromPart().getBaseNavigation(), mapping, false);
      IQLFetchGroupElement element = mapping instanceof ReferenceMapping
          ? new IQLFetchGroupElement(navigation, IQLFetchGroup.RECURSION_DEPTH_DEFAULT, FetchGroupService.FETCH_GROUP_DEFAULT)
          : new IQLFetchGroupElement(navigation);
      Set elements = new HashSet();
      elements.add(element);
      metadata = new FetchGroupMetadataImpl(new IQLFetchGroup(pcc, FetchGroupService.FETCH_GROUP_LOADFIELDS, elements), fgs);
      groups.add(FetchGroupService.FETCH_GROUP_LOADFIELDS);
    }
    if (mapping != null) {
      String loadFetchGroup = fgs.getFetchGroup(mapping);
      if (loadFetchGroup != null) {
        groups.add(loadFetchGroup);
      }
      if (isFetchPlanApplied(qc.getLoadFieldsApplyFetchPlan(), plan, pcc, mapping, fgs)) {
        groups.addAll(plan.getGroups());
      }
    }
    if (D.debugIBO_STATE) {
      D.debug("IBO.STATE", "loading field " + field + " of oid=" + m_oid + " with fetch groups " + groups);
    }
    m_factory.getDataStoreManagerService().getDataStore().loadFields(m_pc,
        new IQLSelectPartImpl(iqlFactory, metadata, groups, plan.getMaxFetchDepth()));
  }

  private boolean isFetchPlanApplied(final int mode, final IBOFetchPlan plan, final Class pcc,
      final Mapping mapping, final FetchGroupService fgs) {
    switch (mode) {
      case ConfigurationService.LOADFIELDS_APPLYFETCHPLAN_ALWAYS:
        return true;
      case ConfigurationService.LOADFIELDS_APPLYFETCHPLAN_IF_MEMBER:
        for (Iterator it = plan.getGroups().iterator(); it.hasNext();) {
          JDOFetchGroupDescriptor fgd = fgs.getJDOFetchGroupDescriptor(pcc, (String) it.next());
          if (fgd != null && fgd.getFields().containsKey(mapping.getFieldName())) {
            return true;
          }
        }
        return false;
      default:
        return false;
    }
  }

  /**
   * A field written through the instance: the field is loaded first, so that its initial value is
   * known, then changed and marked dirty.
   */
  private void writeField(final int field, final Object value) {
    ThreadSynchronizationService threadService = m_factory.getThreadSynchronizationService();
    threadService.lock();
    try {
      checkWrite();
      if (!isLoaded(field)) {
        loadField(field);
      }
      setField(field, value, true);
      afterWrite();
    } finally {
      threadService.unlock();
    }
  }

  /**
   * Outside a transaction a persistent instance may only be written with nontransactional write.
   */
  private void checkWrite() {
    if (m_state != null && m_state.isPersistent()
        && !m_factory.getTransactionService().isActiveTransaction()
        && !m_factory.getConfigurationService().getNontransactionalWrite()) {
      throw ExceptionManager.createRuntimeException("IBO.STATE", "[IBO#2006]", "oid=" + m_oid);
    }
  }

  /**
   * The write transition; inside a transaction a persistent instance is then cached and write
   * locked for the commit.
   */
  private void afterWrite() {
    if (m_state == null) {
      return;
    }
    boolean activeTx = m_factory.getTransactionService().isActiveTransaction();
    stateTransition(activeTx ? StateTransition.WRITE_FIELD_TRANSACTION : StateTransition.WRITE_FIELD_OUTSIDE);
    if (activeTx && m_state.isPersistent()) {
      m_factory.getCacheService().put(m_pc, 1);
      try {
        m_factory.getLockService().lockObject(getObjectId(), m_pc.getClass().getName(), true);
      } catch (LockException e) {
        throw ExceptionManager.createRuntimeException("IBO.STATE", "[IBO#1103]", e, "oid=" + getObjectId());
      }
    }
  }

  private Object readField(final int field, final Object currentValue) {
    ThreadSynchronizationService threadService = m_factory.getThreadSynchronizationService();
    threadService.lock();
    try {
      Object value = getField(field, true);
      return isLoaded(field) ? value : currentValue;
    } finally {
      threadService.unlock();
    }
  }

  // ---------------------------------------------------------------------
  // javax.jdo.spi.StateManager
  // ---------------------------------------------------------------------

  public byte replacingFlags(final PersistenceCapable pc) {
    return m_dfgFlag;
  }

  /**
   * Any replacement is accepted, null included (detach, transient, close).
   */
  public StateManager replacingStateManager(final PersistenceCapable pc, final StateManager sm) {
    if (sm != this) {
      m_managing = false;
    }
    return sm;
  }

  public boolean isDirty(final PersistenceCapable pc) {
    return m_state != null && m_state.isDirty();
  }

  public boolean isTransactional(final PersistenceCapable pc) {
    return m_state != null && m_state.isTransactional();
  }

  public boolean isPersistent(final PersistenceCapable pc) {
    return m_state != null && m_state.isPersistent();
  }

  public boolean isNew(final PersistenceCapable pc) {
    return m_state != null && m_state.isNew();
  }

  public boolean isDeleted(final PersistenceCapable pc) {
    return m_state != null && m_state.isDeleted();
  }

  public PersistenceManager getPersistenceManager(final PersistenceCapable pc) {
    return m_pm;
  }

  /**
   * The field name may be simple or qualified with its class name.
   */
  public void makeDirty(final PersistenceCapable pc, final String fieldName) {
    String name = fieldName.substring(fieldName.lastIndexOf('.') + 1);
    int field = m_factory.getMappingService().getClassMapping(pc.getClass())
        .getMappingForAttribute(name).getFieldNumber();
    ThreadSynchronizationService threadService = m_factory.getThreadSynchronizationService();
    threadService.lock();
    try {
      checkWrite();
      if (!isLoaded(field)) {
        loadField(field);
      }
      setDirty(field);
      afterWrite();
    } finally {
      threadService.unlock();
    }
  }

  public Object getObjectId(final PersistenceCapable pc) {
    return getObjectId();
  }

  public Object getTransactionalObjectId(final PersistenceCapable pc) {
    return getObjectId();
  }

  /**
   * The version is the optimistic lock value.
   */
  public Object getVersion(final PersistenceCapable pc) {
    return getField(HiddenField.LOCK, false);
  }

  public boolean isLoaded(final PersistenceCapable pc, final int field) {
    return isLoaded(field);
  }

  /**
   * Before the instance is serialized, all its persistent fields are loaded.
   */
  public void preSerialize(final PersistenceCapable pc) {
    if (!isLoadable()) {
      return;
    }
    Mapping[] mappings = m_factory.getMappingService().getClassMapping(pc.getClass()).getMappings(true);
    for (int i = 0; i < mappings.length; i++) {
      int field = mappings[i].getFieldNumber();
      if (field >= 0 && !mappings[i].isTransactional() && !isLoaded(field)) {
        readField(field, null);
      }
    }
  }

  /**
   * Detaching (no detached state yet, or a persistent instance): returns {object id, version,
   * loaded fields, dirty fields}. Attaching (the detached state of a detached instance handed to
   * a manager that is not persistent): takes over its object id, version and loaded and dirty
   * fields and returns the state unchanged.
   */
  public Object[] replacingDetachedState(final Detachable pc, final Object[] state) {
    if (state != null && (m_state == null || !m_state.isPersistent())) {
      if (m_oid == null) {
        m_oid = state[0];
      }
      if (state[1] != null) {
        setField(HiddenField.LOCK, state[1], false);
      }
      BitSet loaded = (BitSet) state[2];
      for (int i = loaded.nextSetBit(0); i >= 0; i = loaded.nextSetBit(i + 1)) {
        m_loaded.add(new Integer(i));
      }
      BitSet dirty = (BitSet) state[3];
      for (int i = dirty.nextSetBit(0); i >= 0; i = dirty.nextSetBit(i + 1)) {
        setDirty(i);
      }
      return state;
    }
    BitSet loaded = new BitSet();
    BitSet dirty = new BitSet();
    for (Iterator it = m_loaded.iterator(); it.hasNext();) {
      int field = ((Integer) it.next()).intValue();
      if (field >= 0) {
        loaded.set(field);
        if (isDirty(field)) {
          dirty.set(field);
        }
      }
    }
    return new Object[] {getObjectId(), getVersion((PersistenceCapable) pc), loaded, dirty};
  }

  public boolean getBooleanField(PersistenceCapable pc, int field, boolean currentValue) {
    return toBoolean(readField(field, Boolean.valueOf(currentValue)));
  }

  public char getCharField(PersistenceCapable pc, int field, char currentValue) {
    return toChar(readField(field, new Character(currentValue)));
  }

  public byte getByteField(PersistenceCapable pc, int field, byte currentValue) {
    return toNumber(readField(field, new Byte(currentValue))).byteValue();
  }

  public short getShortField(PersistenceCapable pc, int field, short currentValue) {
    return toNumber(readField(field, new Short(currentValue))).shortValue();
  }

  public int getIntField(PersistenceCapable pc, int field, int currentValue) {
    return toNumber(readField(field, new Integer(currentValue))).intValue();
  }

  public long getLongField(PersistenceCapable pc, int field, long currentValue) {
    return toNumber(readField(field, new Long(currentValue))).longValue();
  }

  public float getFloatField(PersistenceCapable pc, int field, float currentValue) {
    return toNumber(readField(field, new Float(currentValue))).floatValue();
  }

  public double getDoubleField(PersistenceCapable pc, int field, double currentValue) {
    return toNumber(readField(field, new Double(currentValue))).doubleValue();
  }

  public String getStringField(PersistenceCapable pc, int field, String currentValue) {
    return (String) readField(field, currentValue);
  }

  public Object getObjectField(PersistenceCapable pc, int field, Object currentValue) {
    return readField(field, currentValue);
  }

  public void setBooleanField(PersistenceCapable pc, int field, boolean currentValue, boolean newValue) {
    writeField(field, Boolean.valueOf(newValue));
  }

  public void setCharField(PersistenceCapable pc, int field, char currentValue, char newValue) {
    writeField(field, new Character(newValue));
  }

  public void setByteField(PersistenceCapable pc, int field, byte currentValue, byte newValue) {
    writeField(field, new Byte(newValue));
  }

  public void setShortField(PersistenceCapable pc, int field, short currentValue, short newValue) {
    writeField(field, new Short(newValue));
  }

  public void setIntField(PersistenceCapable pc, int field, int currentValue, int newValue) {
    writeField(field, new Integer(newValue));
  }

  public void setLongField(PersistenceCapable pc, int field, long currentValue, long newValue) {
    writeField(field, new Long(newValue));
  }

  public void setFloatField(PersistenceCapable pc, int field, float currentValue, float newValue) {
    writeField(field, new Float(newValue));
  }

  public void setDoubleField(PersistenceCapable pc, int field, double currentValue, double newValue) {
    writeField(field, new Double(newValue));
  }

  public void setStringField(PersistenceCapable pc, int field, String currentValue, String newValue) {
    writeField(field, newValue);
  }

  public void setObjectField(PersistenceCapable pc, int field, Object currentValue, Object newValue) {
    writeField(field, newValue);
  }

  public void providedBooleanField(PersistenceCapable pc, int field, boolean value) {
    provided(field, Boolean.valueOf(value));
  }

  public void providedCharField(PersistenceCapable pc, int field, char value) {
    provided(field, new Character(value));
  }

  public void providedByteField(PersistenceCapable pc, int field, byte value) {
    provided(field, new Byte(value));
  }

  public void providedShortField(PersistenceCapable pc, int field, short value) {
    provided(field, new Short(value));
  }

  public void providedIntField(PersistenceCapable pc, int field, int value) {
    provided(field, new Integer(value));
  }

  public void providedLongField(PersistenceCapable pc, int field, long value) {
    provided(field, new Long(value));
  }

  public void providedFloatField(PersistenceCapable pc, int field, float value) {
    provided(field, new Float(value));
  }

  public void providedDoubleField(PersistenceCapable pc, int field, double value) {
    provided(field, new Double(value));
  }

  public void providedStringField(PersistenceCapable pc, int field, String value) {
    provided(field, value);
  }

  public void providedObjectField(PersistenceCapable pc, int field, Object value) {
    provided(field, value);
  }

  public boolean replacingBooleanField(PersistenceCapable pc, int field) {
    return toBoolean(replacing(field));
  }

  public char replacingCharField(PersistenceCapable pc, int field) {
    return toChar(replacing(field));
  }

  public byte replacingByteField(PersistenceCapable pc, int field) {
    return toNumber(replacing(field)).byteValue();
  }

  public short replacingShortField(PersistenceCapable pc, int field) {
    return toNumber(replacing(field)).shortValue();
  }

  public int replacingIntField(PersistenceCapable pc, int field) {
    return toNumber(replacing(field)).intValue();
  }

  public long replacingLongField(PersistenceCapable pc, int field) {
    return toNumber(replacing(field)).longValue();
  }

  public float replacingFloatField(PersistenceCapable pc, int field) {
    return toNumber(replacing(field)).floatValue();
  }

  public double replacingDoubleField(PersistenceCapable pc, int field) {
    return toNumber(replacing(field)).doubleValue();
  }

  public String replacingStringField(PersistenceCapable pc, int field) {
    return (String) replacing(field);
  }

  public Object replacingObjectField(PersistenceCapable pc, int field) {
    return replacing(field);
  }

  /**
   * A null value of a primitive field is its default value.
   */
  private static boolean toBoolean(final Object value) {
    return value != null && ((Boolean) value).booleanValue();
  }

  private static char toChar(final Object value) {
    return value == null ? (char) 0 : ((Character) value).charValue();
  }

  private static Number toNumber(final Object value) {
    return value == null ? new Integer(0) : (Number) value;
  }

  public String toString() {
    return "JDOInstanceManager[oid=" + m_oid + "; state=" + m_state + "]";
  }

  /**
   * Takes the primary key fields of an application id as loaded values.
   */
  private class KeyFieldConsumer implements PersistenceCapable.ObjectIdFieldConsumer {

    public void storeBooleanField(int field, boolean value) {
      setField(field, Boolean.valueOf(value), false);
    }

    public void storeCharField(int field, char value) {
      setField(field, new Character(value), false);
    }

    public void storeByteField(int field, byte value) {
      setField(field, new Byte(value), false);
    }

    public void storeShortField(int field, short value) {
      setField(field, new Short(value), false);
    }

    public void storeIntField(int field, int value) {
      setField(field, new Integer(value), false);
    }

    public void storeLongField(int field, long value) {
      setField(field, new Long(value), false);
    }

    public void storeFloatField(int field, float value) {
      setField(field, new Float(value), false);
    }

    public void storeDoubleField(int field, double value) {
      setField(field, new Double(value), false);
    }

    public void storeStringField(int field, String value) {
      setField(field, value, false);
    }

    public void storeObjectField(int field, Object value) {
      setField(field, value, false);
    }
  }
}
