/*
 * Registers a message callback under the outer instance's namespace; failures report code 8
 * through zztR(), and success runs zztP, zztO and the 1100 accessor call in order.
 */
package com.google.android.gms.internal;

import com.google.android.gms.cast.games.GameManagerClient;

import java.io.IOException;

class zzxz$1
  extends zzxz.zzc
{
  final zzxz outer;
  
  zzxz$1(zzxz outerInstance, GameManagerClient client)
  {
    outerInstance.super(client);
    outer = outerInstance;
  }
  
  @Override
  public void execute()
  {
    try
    {
      outer.zzaph.setMessageReceivedCallbacks(outer.zzarz, outer.getNamespace(), new zzxz$1$1(this));
    }
    catch (IOException e)
    {
      zztR().zza(-1L, 8, null);
      return;
    }
    catch (IllegalStateException e)
    {
      zztR().zza(-1L, 8, null);
      return;
    }
    // Reached only when registration threw neither caught exception.
    outer.zztP();
    outer.zztO();
    zzxz.access$4800(outer, null, 1100, null, zztR());
  }
}
