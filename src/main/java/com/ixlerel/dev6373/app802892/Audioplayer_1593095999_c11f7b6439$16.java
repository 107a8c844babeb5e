/*
 * Receives the result of a ShoutcastInfoTask for one AudioItem. Metadata is passed with the item
 * to the activity through access$3300.
 */
package com.ixlerel.dev6373.app802892;

final class Audioplayer_1593095999_c11f7b6439$16 implements ShoutcastInfoTask.ResultListener {           
	
	Audioplayer_1593095999_c11f7b6439$16(Audioplayer_1593095999_c11f7b6439 Audioplayer_1593095999_c11f7b6439Param, AudioItem audioItemParam) {
		this.activity = Audioplayer_1593095999_c11f7b6439Param; this.audioItem = audioItemParam;
	}
	
	 @Override
	 final public void onResult(StreamMetadata streamMetadata)
	  {
	    Audioplayer_1593095999_c11f7b6439.access$3300(activity, audioItem, streamMetadata);
	  }

	  @Override
	  final public void onError(String strError, int iSourceType)
	  {
	    // Only these two source types record the error message on the activity. Other errors are
	    // dropped.
	    if (iSourceType == -3 || iSourceType == -1) {
	      activity.streamInfoError = strError;
	    }
	  }	
	
	
	final Audioplayer_1593095999_c11f7b6439 activity; final AudioItem audioItem;
}
