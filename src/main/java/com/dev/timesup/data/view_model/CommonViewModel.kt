/*
 * Gives the UI its block-list data by delegating every call to CommonRepository. Flow queries are
 * turned into LiveData, the two insert methods and updateBlock are launched in viewModelScope and
 * return their Job, and the remaining reads and updates run synchronously on the caller's thread.
 */
package com.dev.timesup.data.view_model

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope

import com.dev.timesup.data.repository.CommonRepository
import com.dev.timesup.database.BlockList
import com.dev.timesup.database.BlockListDao

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/*
* CommonViewModel class works as mediator between Data Source and UI Controller (Activity)
* It stores and manages UI-related data in a lifecycle conscious manner
* It access data from CommonRepository instance
* It provide data of BlockList table to its UI Controller through CommonRepository
* It exposes the BlockList data as LiveData
*
* */

class CommonViewModel(private val commonRepository: CommonRepository, private val blockListDao: BlockListDao): ViewModel() {


    /**
     * Each call builds a new LiveData; collection of the Flow starts when it gains an active
     * observer and stops a few seconds after the last one goes away.
     */
    fun getBlockList(): LiveData<List<BlockList>> {
        return commonRepository.getAllBlockList().asLiveData()
    }

    /**
     * The search text is fixed when this LiveData is built, so a new search needs a new call and a
     * new observer.
     */
    fun getSearchList(search:String): LiveData<List<BlockList>> {
        return commonRepository.getAllSearchList(search).asLiveData()
    }

    fun getBlockData(packageId:String): BlockList {
        return commonRepository.getBlockData(packageId)
    }
    fun getSpendTime(packageId:String): String {
        return commonRepository.getSpendTime(packageId)
    }

    /**
     * The Job lets callers join or cancel the insert; it is also cancelled with the rest of
     * viewModelScope when the ViewModel is cleared.
     */
    fun addBlock(blockData:BlockList): Job = viewModelScope.launch {
        commonRepository.addBlock(blockData)
    }


    fun addMultipleBlock(blockData:List<BlockList>): Job = viewModelScope.launch {
        commonRepository.addMultipleBlock(blockData)
    }

    /**
     * Returns a Job like the insert methods, unlike the other update methods here, which return
     * only after the DAO call finishes.
     */
    fun updateBlock(time:String,packageId:String,updatedTime:String): Job  =  viewModelScope.launch{
        commonRepository.updateBlock(time,packageId,updatedTime)
    }

    fun updateAppStatus(isDisable:Boolean,packageId:String,time:String){
        commonRepository.updateAppStatus(isDisable,packageId,time)
    }

    fun updateSpendTime( spendTime:String,lastUpdatedTime:String,counterEndTime:String,packageId:String){
        commonRepository.updateSpendTime(spendTime, lastUpdatedTime, counterEndTime,packageId)
    }

    fun updateMinimizeTime(time:String,counterEndTime:String,packageId:String) {
        commonRepository.updateMinimizeTime(time,counterEndTime,packageId)
    }


    fun removeBlock(packageId:String){
        commonRepository.removeBlock(packageId)
    }

    /**
     * Gives the DAO's count at the moment of the call, not a value that updates as the table
     * changes.
     */
    fun blockListCount(): Int {
        return commonRepository.blockListCount()
    }


    fun getTimeDialogCount() : String {
        return commonRepository.getTimeDialogCount()
    }

    fun getLockoutDialogCount() : String {
        return commonRepository.getLockoutDialogCount()
    }

    fun setTimeDialogCount (count:String) {
        commonRepository.setTimeDialogCount(count)
    }

    fun setLockoutDialogCount (count:String) {
        commonRepository.setLockoutDialogCount(count)
    }




}
