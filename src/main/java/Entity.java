/**
 * Empty type that the entity lists and the world hold by reference.
 */
public class Entity
{
}
