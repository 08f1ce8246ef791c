/*
 * Answers whether a model object's type equals or derives from a named type; the proxy overload
 * resolves the object through the session cache and hands it to the object overload, and a null
 * proxy or uncached object gives false.
 */
package com.caltelix.xci.tcu.util;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Type;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.client.Session;

public abstract class TcUTypeUtil
{


	public static boolean isTypeOf(Session con, ModelObject mo, String typeName)
	{
		Tasklogger.startFunction("TcUTypeUtil.isTypeOf");
		boolean res= false;

		if (mo != null)
		{
			Type type= mo.getTypeObject();
			String s= type.getName();
			// An exact name match is checked first, so a BOMLine asked about "BOMLine" still
			// returns true.
			if(s.equals(typeName))
			{
				res= true;
			}
			else if(s.equals("BOMLine"))
			{
				// a BOMLine is never reported as an instance of another type
				res= false;
			}
			else
			{
				res= type.isInstanceOf(typeName);
			}
		}
		Tasklogger.endFunction("TcUTypeUtil.isTypeOf");
		return res;
	}

	public static boolean isTypeOf(Session con, ModelObjectProxy mop, String string)
	{
		if (mop!= null)
		{
			ModelObject mo= con.getCache().getModelObject(mop);
			if (mo!= null)
			{
				return isTypeOf(con,mo,string);
			}
		}
		return false;
	}

}
