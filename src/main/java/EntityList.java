/**
 * Growable array list of entities that matches items by reference and keeps live items packed at
 * the front. Freed slots are set to null.
 */
public class EntityList
{
	public int size;
	private Entity[] items = new Entity[8];

	public Entity get(int i)
	{
		return items[i];
	}
	
	public void add(Entity e)
	{
		if(size == items.length)
		{
			Entity[] grown = new Entity[size * 2];
			System.arraycopy(items, 0, grown, 0, size);
			items = grown;
		}
		items[size++] = e;
	}
	
	public void remove(Entity e)
	{
		for(int i = 0; i < size; i++)
		{
			if(items[i] == e)
			{
				// Shifts the tail down one place. For example, with size 3, removing index 0
				// leaves size 2, copies items 1..2 to 0..1 and nulls slot 2.
				System.arraycopy(items, i + 1, items, i, --size - i);
				items[size] = null;
				return;
			}
		}
	}
	
	public void clear()
	{
		while(size > 0)
			items[--size] = null;
	}
}
