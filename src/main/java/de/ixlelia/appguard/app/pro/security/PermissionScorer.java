/*
 * Rates an app's risk from the permissions it holds. The constructor reads a list of bare
 * permission names into a map keyed by the full android.permission name. It then reads a weights
 * file that may set a base score or override weights of listed permissions. computeScore walks the
 * listed permissions the app holds and adds a contribution per risk group that halves with each
 * further member of that group.
 */
package de.ixlelia.appguard.app.pro.security;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PermissionScorer {
	
	private double[] weights = new double[4];
	private double baseScore = 0.0;
	private Map<String, Integer> permissionWeights = new HashMap<String, Integer>();
	
	public PermissionScorer(InputStream weights, InputStream permissionList) throws IOException {
		
		this.weights[0] = 1.;
		this.weights[1] = 0;
		this.weights[2] = 0;
		this.weights[3] = 8.*baseScore;
		
		// The list must be loaded first, because loadWeights only updates permissions already
		// present in the map.
		loadPermissionList(permissionList);
		loadWeights(weights);
	}
	
	private void loadPermissionList(InputStream inputPermissionList) throws IOException
	{
	    BufferedReader br = new BufferedReader(new InputStreamReader(inputPermissionList));
	    String permissionName;

	    permissionName = "";
	    while (permissionName != null)
	    {
	        permissionName = br.readLine();
	        if (permissionName == null)
	        {
	            break;
	        }

	        // Each listed name starts with weight 1; a repeated line just sets 1 again, and an
	        // empty line stores the prefix alone as a key.
	        permissionWeights.put("android.permission." + permissionName, 1);
	    }
	}

	// Each line is either a base score or "permission:weight" for a listed permission
	private void loadWeights(InputStream inputWeights) throws IOException
	{
		String line;
		String[] tokens;
	    BufferedReader br = new BufferedReader(new InputStreamReader(inputWeights));

	    line = "";
	    while (line != null)
	    {
	        line = br.readLine();
	        if (line == null)
	        {
	            break;
	        }

	        tokens = line.split(":");

	        if (line.matches("[0-9]+"))
	        {
	            // A digits-only line sets the base score; a digit run beyond the int range, such
	            // as 3000000000, makes parseInt throw NumberFormatException out of the
	            // constructor.
	            baseScore = Integer.parseInt(line);
	        } else if (line.matches("android.permission.[A-Z[_]]+:[0-9]+")
	                && permissionWeights.containsKey(tokens[0]))
	        {
	            // Weight lines for permissions missing from the list are skipped, so the weights
	            // file cannot add new permissions.
	            permissionWeights.put(tokens[0], Integer.parseInt(tokens[1]));
	        }
	    }
	}

	// maximum score => 10
	public double computeScore(Set installedPermissions)
	{
	    double sum = 0.0;
	    double numberSMSContactPermissions = 0.;
	    double numberOtherPermissions = 0.;
	    double numberHighPermissions = 0.;


	    // A null set scores 0.
	    if (installedPermissions == null)
	    {
	        return 0.;
	    }

	    // HashMap iteration order is unspecified, but the score does not depend on it: within each
	    // group the n-th held permission adds the group factor times 2^-(n-1), so the terms are
	    // the same whatever the order.
	    for (String currentPermission : permissionWeights.keySet())
	    {
	        // NOTE: sms/contact permissions are also high risk permissions
	        if (installedPermissions.contains(currentPermission)
	                && isSmsOrContactsPermission(currentPermission))
	        {
	            // The first such permission adds 2, the second 1, the third 0.5. WRITE_SMS is also
	            // in the medium list, but this branch is tested first, so it counts here.
	            sum += Math.pow(2.0, -numberSMSContactPermissions) * 2.0;
	            numberSMSContactPermissions++;
	        } else  if (installedPermissions.contains(currentPermission)
	                && isHighRiskPermission(currentPermission))
	        {
	            sum += Math.pow(2.0, -numberHighPermissions) * 1.5;
	            numberHighPermissions++;
	        } else
	        // medium permissions share the counter of the high risk permissions
	        if (installedPermissions.contains(currentPermission) && isMediumRiskPermission(currentPermission))
	        {
	            sum += Math.pow(2.0, -numberHighPermissions) * 1.5;
	            numberHighPermissions++;
	        } else if (installedPermissions.contains(currentPermission))
	        {
	            // Held permissions outside every risk list add 1, then 0.5, then 0.25.
	            sum += Math.pow(2.0, -numberOtherPermissions);
	            numberOtherPermissions++;
	        }
	    }
	    // Each group is a halving series bounded by twice its factor: under 4 for SMS/contacts,
	    // under 3 for high plus medium, and under 2 for the rest. The sum stays under 9, so the
	    // result stays under 10; holding only READ_SMS and SEND_SMS gives 2+1=3, then 3/9*10 ≈
	    // 3.33.
	    return sum/9. * 10;
	}

	private boolean isMediumRiskPermission(String currentPermission)
	{
	    return currentPermission.equals("android.permission.READ_CALENDAR") ||
	            currentPermission.equals("android.permission.READ_HISTORY_BOOKMARKS") ||
	            currentPermission.equals("android.permission.RECEIVE_MMS") ||
	            currentPermission.equals("android.permission.RECORD_AUDIO") ||
	            currentPermission.equals("android.permission.RECEIVE_WAP_PUSH") ||
	            currentPermission.equals("android.permission.READ_LOGS") ||
	            currentPermission.equals("android.permission.WRITE_CALENDAR") ||
	            currentPermission.equals("android.permission.WRITE_HISTORY_BOOKMARKS") ||
	            currentPermission.equals("android.permission.WRITE_SMS") ||
	            currentPermission.equals("android.permission.WRITE_EXTERNAL_STORAGE") ||
	            currentPermission.equals("android.permission.NFC") ||
	            currentPermission.equals("android.permission.BLUETOOTH") ||
	            currentPermission.equals("android.permission.BLUETOOTH_ADMIN");
	}

	private boolean isHighRiskPermission(String currentPermission)
	{
	    return currentPermission.equals("android.permission.ACCESS_FINE_LOCATION") ||
	            currentPermission.equals("android.permission.READ_PHONE_STATE") ||
	            currentPermission.equals("android.permission.GET_ACCOUNTS") ||
	            currentPermission.equals("android.permission.ACCESS_COARSE_LOCATION") ||
	            currentPermission.equals("android.permission.PROCESS_OUTGOING_CALLS") ||
	            currentPermission.equals("android.permission.WRITE_CONTACTS") ||
	            currentPermission.equals("android.permission.INSTALL_PACKAGES");
	}

	private boolean isSmsOrContactsPermission(String currentPermission)
	{
	    return currentPermission.equals("android.permission.READ_CONTACTS") ||
	            currentPermission.equals("android.permission.READ_SMS") ||
	            currentPermission.equals("android.permission.RECEIVE_SMS") ||
	            currentPermission.equals("android.permission.SEND_SMS") ||
	            currentPermission.equals("android.permission.WRITE_SMS") ||
	            currentPermission.equals("android.permission.CALL_PHONE");
	}
	
}
