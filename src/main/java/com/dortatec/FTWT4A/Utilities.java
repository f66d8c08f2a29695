package com.dortatec.FTWT4A;

public class Utilities {
	

	/**
	 * Formats as [h:]mm:ss. Hours appear only when nonzero and are not padded. Examples: 3,725,000
	 * ms gives "1:02:05", and 125,000 ms gives "02:05".
	 */
	public String milliSecondsToTimer(long milliseconds){
		String finalTimerString = "";
		String minutesString = "";
		String secondsString = "";
 
		// Convert total duration into time
		   int hours = (int)( milliseconds / (1000*60*60));
		   int minutes = (int)(milliseconds % (1000*60*60)) / (1000*60);
		   int seconds = (int) ((milliseconds % (1000*60*60)) % (1000*60) / 1000);
		   // Add hours if there
		   if(hours > 0){
		       finalTimerString = hours + ":";
		   }
 
		   // Prepending 0 to minutes if it is one digit
		   if(minutes < 10){
		       minutesString = "0" + minutes;
		   }else{
		       minutesString = "" + minutes;}
 
		   // Prepending 0 to seconds if it is one digit
		   if(seconds < 10){ 
		       secondsString = "0" + seconds;
		   }else{
		       secondsString = "" + seconds;}
 
		   finalTimerString = finalTimerString + minutesString + ":" + secondsString;
 
		// return timer string
		return finalTimerString;
	}
 
	/**
	 * Function to get Progress percentage
	 * @param currentDuration
	 * @param totalDuration
	 * */
	public int getProgressPercentage(long currentDuration, long totalDuration){
		Double percentage = (double) 0;
 
		// Both durations are cut to whole seconds before dividing. Example: 30,500 of 120,000 ms
		// gives 30/120, which is 25.
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);
 
		// calculating percentage
		percentage =(((double)currentSeconds)/totalSeconds)*100;
 
		// return percentage
		return percentage.intValue();
		
	}
 
	/**
	 * Function to change progress to timer
	 * @param progress
	 * @param totalDuration
	 * returns current duration in milliseconds
	 * */
	public int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		// Works in whole seconds, so the result is always a multiple of 1000. Example: progress 25
		// of 120,000 ms gives 120 s, then 30 s, then 30,000 ms.
		totalDuration = totalDuration / 1000;
		currentDuration = (int) ((((double)progress) / 100) * totalDuration);
 
		// return current duration in milliseconds
		return currentDuration * 1000;
	}	

}
