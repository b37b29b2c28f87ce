package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

import com.norsanor.ibo.core.services.ThreadSynchronizationService;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.jdo.spi.PersistenceCapable;

/**
 * Iterator over the objects of an extent, followed by the objects inserted in the transaction.
 */
public class ExtentIteratorImpl
    implements Iterator
{

    // lock used in case the extent is accessed while as committing the transaction
    private ThreadSynchronizationService threadSynchronizationService;

    // refernece to the extent
    private DefaultExtent extent;

    // position currently accessed
    private int pos;


    /**
     * List with objects subject to DELETE in the transaction
     * this list is used to be sure that we don't deliver deleted objects
     * comming from the collection, when not using ignoreCache.
     */
    private List txDeleted;
    /**
     * List with objects subject to INSERT in the transaction
     * this list allows to deliver newly persistent objects that are not yet flushed to cache.
     */
    private List txInserted;
    /**
     * When the iterator is identified to use the txInserted, this integer contains the first index.
     * Positions after it are read from the txInserted.
     */
    private int listIdx;
    /**
     * Boolean to identify that the next objects to be read, comes from the txInserted (if any).
     */
    private boolean useTxList;

    // flag to indicate when the iterator is no longer used (by calling close())
    private boolean closed;



    /**
     * constructor
     * @param extent Extent (the extent that the iterator is associated with)
     * @param threadSynchronizationService lock, so not both
     * extents and iterators access the underlying list at the same time.
     */
    public ExtentIteratorImpl(DefaultExtent extent, ThreadSynchronizationService threadSynchronizationService)
    {
        this.extent = extent;
        // The position starts at -1 so that the first lookup, at pos + 1, reads position 0 of the
        // extent.
        this.pos = -1;

        txDeleted = extent.getTxDeletedObjects();
        txInserted = extent.getTxInsertedObjects();

        this.threadSynchronizationService = threadSynchronizationService;
    }

    public boolean hasNext()
    {
        if (closed)
        {
            return false;
        }
        // hasNext0 may move pos forward past deleted objects, so hasNext can change the iterator
        // position.
        return hasNext0(this.pos + 1) != null;
    }

    public Object next()
    {
        if (!closed)
        {
            PersistenceCapable pc = hasNext0(this.pos + 1);
            if (pc != null)
            {
                pos++;
                return pc;
            }
        }
        // Thrown both after close() and when neither the extent nor txInserted has another object.
        throw new NoSuchElementException();
    }

    private PersistenceCapable hasNext0(int position)
    {
        try
        {
            // The lock is held for the whole lookup, including the recursive skip of deleted
            // objects.
            threadSynchronizationService.lock();

            PersistenceCapable value = extent.get(position);
            if (value != null)
            {
                if (!extent.getIgnoreCache())
                {
                    if (!txDeleted.isEmpty())
                    {
                        // txDeleted holds object ids, so the comparison uses jdoGetObjectId rather
                        // than the instance.
                        if (txDeleted.contains(value.jdoGetObjectId()))
                        {
                            // Skips one deleted entry and retries; each consecutive deleted object
                            // adds one recursion level.
                            this.pos++;
                            value = hasNext0(this.pos + 1);
                        }
                    }
                }
            } else
            {
                if (!useTxList)
                {
                    // Remembers where the extent ended, so later positions map onto txInserted as
                    // pos - listIdx. Example: the extent is empty at position 5 while pos is 4, so
                    // listIdx is 4 and txInserted.get(0) is read; after next() pos is 5 and get(1)
                    // follows.
                    listIdx = this.pos;
                    useTxList = true;
                }
                try
                {
                    value = (PersistenceCapable) txInserted.get(pos - listIdx);
                } catch (IndexOutOfBoundsException e)
                {
                    // Running past the end of txInserted means the iteration is finished.
                    value = null;
                }
            }
            return value;
        } finally
        {
            threadSynchronizationService.unlock();
        }
    }

    public void remove()
    {
        throw new UnsupportedOperationException("Method remove() not supported.");
    }

    public void close()
    {
        closed = true;
    }

}
