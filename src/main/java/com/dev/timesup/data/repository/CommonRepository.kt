/*
 * Forwards each call unchanged to BlockListDao and returns its result, with no caching or mapping.
 * List queries come back as Flow, only addBlock and addMultipleBlock suspend, and every other call
 * runs synchronously on the caller's thread until the DAO returns.
 */
package com.dev.timesup.data.repository

import com.dev.timesup.database.BlockList
import com.dev.timesup.database.BlockListDao

import kotlinx.coroutines.flow.Flow

/*
* CommonRepository class works as mediator between Data Source and CommonViewModel
* CommonRepository class uses BlockListDao to access Dao Methods
*
* */


class CommonRepository(private val blockListDao:BlockListDao) {


    fun getAllBlockList(): Flow<List<BlockList>> {
        return blockListDao.getBlockList()
    }

    /**
     * The search string is passed to the DAO exactly as given.
     */
    fun getAllSearchList(search:String): Flow<List<BlockList>> {
        return blockListDao.getSearchList(search)
    }
    fun getBlockData(packageId:String): BlockList {
        return blockListDao.getBlockData(packageId)
    }

    suspend fun addBlock(blockData:BlockList){
        blockListDao.addToBlock(blockData)
    }
    suspend fun addMultipleBlock(blockData:List<BlockList>){
        blockListDao.addMultipleBlock(blockData)
    }

    fun removeBlock(packageId:String){
        blockListDao.deleteBlock(packageId)
    }

    fun getSpendTime(packageId:String): String {
        return blockListDao.getSpendTime(packageId)
    }

    /**
     * All three parameters are Strings, so swapped arguments still compile; here packageId sits in
     * the middle, unlike updateSpendTime and updateMinimizeTime where it comes last.
     */
    fun updateBlock(time:String,packageId:String,updatedTime:String) {
        blockListDao.updateBlock(time,packageId,updatedTime)
    }

    fun updateAppStatus(isDisable:Boolean,packageId:String,time:String){
        blockListDao.updateAppStatus(isDisable,packageId,time)
    }

    fun updateSpendTime( spendTime:String,lastUpdatedTime:String,counterEndTime:String,packageId:String){
        blockListDao.updateSpendTime(spendTime, lastUpdatedTime, counterEndTime,packageId)
    }


   fun blockListCount(): Int {
        return blockListDao.checkBlockList()
    }
    fun updateMinimizeTime(time:String,counterEndTime:String,packageId:String) {
        blockListDao.updateMinimizeTime(time,counterEndTime,packageId)
    }

    /**
     * Dialog counts are read and written as Strings through the DAO rather than PreferencesHelper,
     * so any caller doing arithmetic on them must convert them first.
     */
    fun getTimeDialogCount() : String {
        return blockListDao.getTimeDialogCount()
    }

    fun getLockoutDialogCount() : String{
       return blockListDao.getLockoutDialogCount()
    }

    fun setTimeDialogCount(count:String) {
        blockListDao.setTimeDialogCount(count)
    }

    fun setLockoutDialogCount(count:String) {
        blockListDao.setLockoutDialogCount(count)
    }




}
