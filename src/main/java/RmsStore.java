/*
 * Wraps one MIDP RecordStore for saving and loading a byte array: open a store, writeRecord
 * appends data, readRecord returns record ID 1, and close releases it. Every store name gets the
 * "SL_" prefix, here and in the static deleteStore, so the same plain name reaches the same store.
 * Failures are caught: open and deleteStore report them as false, and the other methods print a
 * stack trace and carry on.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 提供操作 RMS 的便捷方法。
 */
public final class RmsStore
{
    public final boolean open(String storeName, boolean createIfNecessary)
    {
        try
        {
            // The prefix is added here and in deleteStore, so callers pass the plain name to both.
            storeName = "SL_" + storeName;
            recordStore = RecordStore.openRecordStore(storeName, createIfNecessary);
        }
        catch(RecordStoreFullException recordstorefullexception)
        {
            return false;
        }
        catch(RecordStoreNotFoundException recordstorenotfoundexception)
        {
            return false;
        }
        catch(RecordStoreException recordstoreexception)
        {
            return false;
        }
        // Any RecordStoreException, the full and not-found cases included, yields false and leaves
        // recordStore as it was.
        return true;
    }
    
    public final byte[] readRecord()
    {
        try
        {
            int numRecords = recordStore.getNumRecords();
            if(numRecords < 1)
            {
                System.out.println("hhaa");
                return null;
            }
            // RMS record IDs start at 1, so this is the first record ever added; records from
            // later writes are not returned here.
            return recordStore.getRecord(1);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除指定名字的存储。
     * 
     * @param storeName 存储名称。
     * @return 删除成功或删除失败。
     */
    public static boolean deleteStore(String storeName)
    {
        try
        {
            System.out.println("del rms" + storeName);
            // RMS refuses to delete a store this MIDlet still has open, which ends in false here,
            // so close it first.
            RecordStore.deleteRecordStore("SL_" + storeName);
        }
        catch(Exception exception1)
        {
            return false;
        }
        System.out.println("RMS deleted successfully!");
        return true;
    }

    public final void close()
    {
        if(recordStore != null)
        {
            try
            {
                recordStore.closeRecordStore();
            }
            catch(RecordStoreNotOpenException recordstorenotopenexception)
            {
                recordstorenotopenexception.printStackTrace();
            }
            catch(RecordStoreException recordstoreexception)
            {
                recordstoreexception.printStackTrace();
            }
            // Cleared even when closing failed, so a second close does nothing and further reads
            // or writes need a new open.
            recordStore = null;
        }
    }
    
    public final void writeRecord(byte data[])
    {
        try
        {
            // Appends a new record on each call rather than replacing one. It needs a successful
            // open first, because a null recordStore is not caught here.
            recordStore.addRecord(data, 0, data.length);
        }
        catch(RecordStoreNotOpenException recordstorenotopenexception)
        {
            recordstorenotopenexception.printStackTrace();
        }
        catch(RecordStoreFullException recordstorefullexception)
        {
            recordstorefullexception.printStackTrace();
        }
        catch(RecordStoreException e) {
        	 e.printStackTrace();
		}
    }

    private RecordStore recordStore;
}
