/*
 * Picks an index from 0 to 5 using six public static weights that total 1.0. A Math.random() value
 * is checked against running totals of the weights, and -1 is returned when no range matches.
 */
package com.kernal.smartvisionocr;

public class WeightedRandomPicker {

    public static double firstProbability = 0.5;
    public static double secondProbability = 0.2;
    public static double thirdProbability = 0.15;
    public static double fourthProbability = 0.06;
    public static double fifthProbability = 0.04;
    public static double sixthProbability = 0.05;

    public int pick() {
        // The weights are read on each call, so changes to the static fields take effect on the
        // next pick.
        double[] weights = {firstProbability, secondProbability, thirdProbability, fourthProbability, fifthProbability, sixthProbability};

        // 生成随机数
        double randomValue = Math.random();

        // 根据随机数选择事件
        if (randomValue >= 0 && randomValue <= weights[0]) {
            // For example, 0.3 falls in the first range, from 0 to 0.5, and gives 0.
            return 0;
        } else if (randomValue >= weights[0] / 100 && randomValue <= weights[0] + weights[1]) {
            return 1;
        } else if (randomValue >= weights[0] + weights[1] && randomValue <= weights[0] + weights[1] + weights[2]) {
            return 2;
        } else if (randomValue >= weights[0] + weights[1] + weights[2] && randomValue <= weights[0] + weights[1] + weights[2] + weights[3]) {
            return 3;
        } else if (randomValue >= weights[0] + weights[1] + weights[2] + weights[3] && randomValue <= weights[0] + weights[1] + weights[2] + weights[3] + weights[4]) {
            return 4;
        } else if (randomValue >= weights[0] + weights[1] + weights[2] + weights[3] + weights[4] && randomValue <= weights[0] + weights[1] + weights[2] + weights[3] + weights[4] + weights[5]) {
            // The five earlier weights total 0.95, so a value of 0.97 ends up here.
            return 5;
        }
        // Reached only when the random value exceeds the summed weights, for example if the fields
        // are changed to total less than 1.
        return -1;
    }
}
