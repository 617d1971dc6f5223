/*
 * Builds the explicit intents that start PlayerService, one action string per command, with any
 * arguments as extras. It also wraps stop, pause and resume into PendingIntents. PlayerController
 * starts the plain intents with startService, and the PendingIntents carry the same actions for a
 * component that fires them later.
 */
package com.pridanor.audiorecitation.Service.PlayerService;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pridanor.audiorecitation.helpers.LogHelper;

public class PlayerIntents {

    /**
     * The intent names PlayerService as its target, so the action only selects the command inside
     * that service.
     */
    private static Intent buildIntent(Context context, String action){
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction(action);
        return intent;
    }

    protected static Intent stopIntent(Context context){
        return PlayerIntents.buildIntent(context, "com.pridanor.audiorecitation.playerService.stop");
    }

    protected static Intent resumeIntent(Context context){
        return PlayerIntents.buildIntent(context, "com.pridanor.audiorecitation.playerService.resume");
    }

    protected static Intent pauseIntent(Context context){
        return PlayerIntents.buildIntent(context, "com.pridanor.audiorecitation.playerService.pause");

    }

    /**
     * The target position travels as the int extra "newSeek".
     */
    protected static Intent seekIntent(Context context, int newSeek){
        Intent intent = buildIntent(context, "com.pridanor.audiorecitation.playerService.moveSeek");
        intent.putExtra("newSeek", newSeek);
        return intent;
    }

    /**
     * An empty sowraId becomes a stop intent with a logged warning instead of a play without an
     * id. playSowra already skips empty ids, so calls from there never take this branch.
     */
    protected static Intent playIntent(Context context, String sowraId, String reciterId, String reciterHostName){
        Intent intent;
        if(sowraId.equals("")){
            LogHelper.logWarning("you trying to play sowra but no sowraId");
            intent = buildIntent(context, "com.pridanor.audiorecitation.playerService.stop");
        }else{
            intent = buildIntent(context, "com.pridanor.audiorecitation.playerService.play");
            intent.putExtra("sowraIdExtraKey", sowraId);
            intent.putExtra("reciterIdExtraKey", reciterId);
            intent.putExtra("reciterHostNameExtraKey", reciterHostName);
        }
        return intent;
    }

    /**
     * All three use request code 0 and flags 0. They differ only by action, which is enough for
     * the system to keep them as separate PendingIntents.
     */
    protected static PendingIntent stopPendingIntent(Context context){
        return PendingIntent.getService(context, 0, PlayerIntents.stopIntent(context), 0);
    }

    protected static PendingIntent pausePendingIntent(Context context){

        return PendingIntent.getService(context, 0, PlayerIntents.pauseIntent(context), 0);
    }

    protected static PendingIntent resumePendingIntent(Context context){
        return PendingIntent.getService(context, 0, PlayerIntents.resumeIntent(context), 0);
    }
}
