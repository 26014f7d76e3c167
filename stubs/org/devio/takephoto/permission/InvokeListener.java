/*
 * Stand-in for TakePhoto 4.1.0's InvokeListener: asked before each call on the TakePhoto proxy
 * whether the call may go ahead.
 */
package org.devio.takephoto.permission;

import org.devio.takephoto.model.InvokeParam;

public interface InvokeListener {
    PermissionManager.TPermissionType invoke(InvokeParam invokeParam);
}
