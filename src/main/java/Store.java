import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

public class Store
{
	private Hashtable values = new Hashtable();

//- Keeps the value, and writes it to the record store of its key when asked -----------------------

	public void saveInt(String key, int value, boolean write)
	{
		values.put(key, new Integer(value));
		if(!write)
			return;
		try
		{
			RecordStore records = RecordStore.openRecordStore(key, true);
			byte[] data = (value + "").getBytes();
			if(records.getNumRecords() == 0)
				records.addRecord(data, 0, data.length);
			else
				records.setRecord(1, data, 0, data.length);
			records.closeRecordStore();
		} catch(Exception e) {
		}
	}
	
	public int loadInt(String key)
	{
		if(values.containsKey(key))
			return ((Integer)values.get(key)).intValue();
		try
		{
			RecordStore records = RecordStore.openRecordStore(key, false);
			byte[] data = records.getRecord(1);
			records.closeRecordStore();
			return Integer.parseInt(new String(data));
		} catch(Exception e) {
			return 0;
		}
	}
	
//- Called when a score request is done: the next request carries a new requestId ----------------

	public void onSubmitFinished(byte[] response)
	{
		GameMain.requestCounter++;
	}
}
