/*
 * Copies values from a luaj Lua table onto a newly created Java object by reflection: each field
 * declared on the target class is looked up in the table under its own name. Integer, string,
 * boolean and double values are written; a nil or missing entry leaves the field at its
 * initializer value. parser maps a single table. parserTable walks a table's array part, builds
 * one object per element, and calls parser for any other non-nil value, such as a nested table.
 * The target classes need a no-argument constructor that reflection can call.
 */
package com.util;

import java.lang.reflect.Field;
import java.util.List;

import org.luaj.vm2.LuaBoolean;
import org.luaj.vm2.LuaDouble;
import org.luaj.vm2.LuaInteger;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

public class LuaParser
{
    public LuaParser()
    {
        
    }
    
    /**
     * Only fields declared on clazz itself are filled, not inherited ones; a nested table value
     * matches none of the branches below, so its field is left unchanged.
     */
    public Object parser( LuaValue obj, Class clazz )
    {
        final Class cls = clazz;
        final LuaValue table = obj;
        
        try
        {
            Object retObj = cls.newInstance();
            
            Field[] fields = cls.getDeclaredFields();
            for( Field f : fields )
            {
                boolean accessFlag = f.isAccessible();
                // Opening access lets private fields be written; the old flag is restored after
                // each field.
                f.setAccessible(true);
                
                String fName = f.getName();
                LuaValue val = table.get(fName);
                
                if( val instanceof LuaInteger )
                {
                    // The field must accept an int; setInt on an incompatible type throws
                    // IllegalArgumentException, which neither catch block handles.
                    f.setInt(retObj, ((LuaInteger)val).v);
                }
                else if( val instanceof LuaString )
                {
                    f.set(retObj, val.toString());
                }
                else if( val instanceof LuaBoolean )
                {
                    f.setBoolean(retObj, ((LuaBoolean)val).v);
                }
                else if( val instanceof LuaDouble )
                {
                    f.setDouble(retObj, ((LuaDouble)val).checkdouble());
                }
                
                f.setAccessible(accessFlag);
            }
            
            return retObj;
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        
        // Reached only after an instantiation or access failure, so a null result means no object
        // could be built.
        return null;
    }
    
    /**
     * Appends to the caller's list without clearing it; Lua arrays are 1-based, so idx runs from 1
     * to length(). If an exception stops the loop, the objects already added stay in lst.
     */
    public void parserTable( LuaTable obj, Class clazz, List lst )
    {
        final Class cls = clazz;
        final LuaTable table = obj;

        try
        {
            for (int idx=1; idx<=table.length(); ++idx)
            {
                Object retObj = cls.newInstance();

                Field[] fields = cls.getDeclaredFields();
                // Each element is expected to be a table itself; its fields are read by name just
                // as in parser.
                LuaValue val = table.get(idx);

                for( Field f : fields ) 
                {
                    boolean accessFlag = f.isAccessible();
                    f.setAccessible(true);
                    
                    String fName = f.getName();
                    LuaValue v = val.get(fName);
                    
                    if (v instanceof LuaInteger)
                    {
                        f.setInt(retObj, ((LuaInteger) v).v);
                    }
                    else if (v instanceof LuaString)
                    {
                        f.set(retObj, v.toString());
                    }
                    else if (v instanceof LuaBoolean)
                    {
                        f.setBoolean(retObj, ((LuaBoolean) v).v);
                    }
                    else if (v instanceof LuaDouble)
                    {
                        f.setDouble(retObj, ((LuaDouble) v).checkdouble());
                    }
                    else if( v instanceof LuaValue && !v.isnil() )
                    {
                        // nested table: map it onto the field's own type
                        f.set( retObj, parser((LuaValue)v, f.getType()) );
                    }
                    
                    f.setAccessible(accessFlag);
                }

                // The object is added even when some of its fields found no matching entry.
                lst.add(retObj);
            }
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }
    
}
